/*
 * Serializable subclass of RsColMetaData that adds no members of its own.
 */
package charisma;

import charisma.sys.db.metadata.RsColMetaData;

import java.io.Serializable;

public class ColMetaData extends RsColMetaData
    implements Serializable
{
}
