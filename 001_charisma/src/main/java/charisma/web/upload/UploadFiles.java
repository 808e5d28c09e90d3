/*
 * Collects the UploadFile objects of one upload in the order addFile receives them. Files can be
 * found by position or by form field name. Adding is package-private; public callers only read.
 */
package charisma.web.upload;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传的文件信息，是一个文件列表。
 */
public class UploadFiles {

    private List files = null;

    /**
     * 建立一个上传文件的集合。
     */
    public UploadFiles() {
        files = new ArrayList(1);
    }

    void addFile(UploadFile file) {
        files.add(file);
    }

    /**
     * 获取上传文件的个数。
     * 
     * @return <code>int</code> 上传文件的个数
     */
    public int getCount() {
        return files.size();
    }

    /**
     * 获取CHARISMA Upload bean下标为index的上传文件对象。
     * 
     * @return <code>UploadFile</code> 上传文件对象
     */
    public UploadFile getFile(int index) {
        // An index outside 0 to getCount()-1 throws IndexOutOfBoundsException from the list.
        return (UploadFile) files.get(index);
    }

    /**
     * 获取CHARISMA Upload bean中指定fieldName的上传文件对象。<br>
     * 
     * @return <code>UploadFile</code> 上传文件对象
     */
    public UploadFile getFile(String fieldName) {
        int count = files.size();
        UploadFile tmpFile = null;

        for (int i = 0; i < count; i++) {
            tmpFile = (UploadFile) files.get(i);
            // Returns the first file whose field name matches, or null. fieldName must not be
            // null, because equals is called on it.
            if (fieldName.equals(tmpFile.getFieldName())) {
                return tmpFile;
            }
        }

        return null;
    }

    /**
     * 获取上传总字节数。<br>
     * 
     * @return <code>long</code> 上传总字节数(字节为单位)
     */
    public long getTotalFileSize() {
        long totalSize = 0L;
        for (int i = 0; i < files.size(); i++) {
            // Each size is an int, but the sum is a long, so the total can pass the int range. No
            // upload checks run here.
            totalSize += ((UploadFile) files.get(i)).getSize();
        }
        return totalSize;
    }

    /**
     * 获取已经上传的文件列表。<br>
     * 
     * @return <code>List</code> 已经上传的文件列表
     */
    public List getUploadFiles() {
        // Returns the internal list itself, so changes made through it alter this collection.
        return files;
    }

}
