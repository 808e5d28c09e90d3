package charisma;

import charisma.web.dbop.data.DeleteInfo;

import java.io.Serializable;

/**
 * 
 * 删除请求
 */
public class DeleteRequestBean extends IIIIlIllllIIIlll implements Serializable {

	private String name = null;
	private DeleteInfo deleteInfo = null;

    public void setDeleteInfo(DeleteInfo deleteInfo) {
        this.deleteInfo = deleteInfo;
    }

	public String getName() {
		return name;
	}

    public DeleteInfo getDeleteInfo() {
        return deleteInfo;
    }

    public void setName(String name) {
		this.name = name;
	}
}
