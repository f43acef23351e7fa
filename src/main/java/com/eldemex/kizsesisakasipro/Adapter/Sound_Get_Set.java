/*
 * Holds one sound's ID, name, path and category in final fields, keeping the ID as text and
 * parsing it to an int each time getSoundID is called.
 */
package com.eldemex.kizsesisakasipro.Adapter;

public class Sound_Get_Set {
    private final String soundName;
    private final String soundPath;
    private final String soundCategory;
    private final String soundID;

    public Sound_Get_Set(String soundID, String soundName, String soundPath, String soundCategory) {
        this.soundID = soundID;
        this.soundName = soundName;
        this.soundPath = soundPath;
        this.soundCategory = soundCategory;
    }

    public String getSoundName() {
        return soundName;
    }

    public String getSoundPath() {
        return soundPath;
    }

    public String getSoundCategory() {
        return soundCategory;
    }

    /**
     * Throws NumberFormatException when the stored ID is null or not a decimal integer.
     */
    public int getSoundID() {
        return Integer.parseInt(soundID);
    }
}
