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
     * Matching is by substring, so a feature name may appear anywhere in Features; a null Features
     * throws.
     */
    public DeviceProfile(String Features)
    {
        if (Features.contains("LiveFeed")) {
            LiveFeed = true ;
        }
        else if (Features.contains("Accessory")) {
            Accessory = true ;
        }
        else if (Features.contains("Payment")) {
            Payment = true ;
        }
        else if (Features.contains("Text")) {
            Text = true ;
        }
        else if (Features.contains("Image")) {
            Image = true ;
        }
        else if (Features.contains("Video")) {
            Video = true ;
        }
    }
}
