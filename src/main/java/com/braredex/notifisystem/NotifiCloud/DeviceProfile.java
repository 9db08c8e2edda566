/*
 * Turns a feature string into six boolean flags, each false unless the string contains that
 * feature's name.
 */
package com.braredex.notifisystem.NotifiCloud;

public class DeviceProfile {
    public boolean LiveFeed = false ;
    public boolean Accessory = false ;
    public boolean Payment = false ;
    public boolean Text = false ;
    public boolean Image = false ;
    public boolean Video = false ;

    public DeviceProfile(){

    }
    /**
     * Uses substring matching, so "LiveFeed,Video" sets LiveFeed and Video; a null Features throws
     * NullPointerException.
     */
    public DeviceProfile(String Features)
    {
        if (Features.contains("LiveFeed")) {
            LiveFeed = true ;
        }
        if (Features.contains("Accessory")) {
            Accessory = true ;
        }
        if (Features.contains("Payment")) {
            Payment = true ;
        }
        if (Features.contains("Text")) {
            Text = true ;
        }
        if (Features.contains("Image")) {
            Image = true ;
        }
        if (Features.contains("Video")) {
            Video = true ;
        }
    }
}
