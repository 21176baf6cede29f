// Stand-in for GalleryFinal's PhotoInfo (cn.finalteam.galleryfinal.model), not served here.
package cn.finalteam.galleryfinal.model;

/**
 * One picked picture, known by its file path.
 */
public class PhotoInfo {

    private String photoPath;

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }
}
