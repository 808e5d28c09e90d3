/*
 * Holds one result group's settings: a kind and a position (both 1 by default), a label, an array
 * of names and an array of lists. Plain getters and setters expose them.
 */
package charisma;

import java.util.List;

public class ResultGroupInfo {

   private int kind = 1;
   private String label = null;
   private int position = 1;

   private String[] names = null;
   /**
    * Both arrays are stored and returned exactly as given, so callers share the same array
    * objects.
    */
   private List[] lists = null;

   public List[] getLists() {
     return this.lists;
   }

   public void setKind(int kind) {
     this.kind = kind;
   }

   public void setLabel(String label) {
     this.label = label;
   }

   public void setNames(String[] names) {
     this.names = names;
   }

   public void setLists(List[] lists) {
     this.lists = lists;
   }

   public int getKind() {
     return this.kind;
   }

   public void setPosition(int position) {
     this.position = position;
   }

   public String[] getNames() {
     return this.names;
   }

   public int getPosition() {
     return this.position;
   }

   public String getLabel() {
     return this.label;
   }

}
