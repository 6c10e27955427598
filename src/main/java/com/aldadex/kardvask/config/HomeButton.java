package com.aldadex.kardvask.config;

/**
 * Plain holder for one button's label, method string and image name. Nothing is validated, and
 * every field is null until set.
 */
public class HomeButton {
    private String localizedText;
    private String method;
    private String imageName;


    /**
     * @return the localizedText
     */
    public String getLocalizedText() {
        return localizedText;
    }


    /**
     * @param localizedText the localizedText to set
     */
    public void setLocalizedText(String localizedText) {
        this.localizedText = localizedText;
    }


    /**
     * @return the method
     */
    public String getMethod() {
        return method;
    }


    /**
     * @param method the method to set
     */
    public void setMethod(String method) {
        this.method = method;
    }


    /**
     * @return the imageName
     */
    public String getImageName() {
        return imageName;
    }


    /**
     * @param imageName the imageName to set
     */
    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

}
