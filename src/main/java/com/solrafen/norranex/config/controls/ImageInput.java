package com.solrafen.norranex.config.controls;

/**
 * A photo input: imageType 2 picks from the gallery, any other type takes a photo with the camera.
 */
public class ImageInput extends FileInput {

    /**
     * Defaults to 1, which takes a camera photo, when config.json gives no imageType.
     */
    private int imageType = 1;

    public int getImageType() {
        return imageType;
    }
}
