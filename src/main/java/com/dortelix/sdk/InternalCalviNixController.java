package com.dortelix.sdk;

import android.app.Activity;
import android.content.res.Configuration;

import com.dortelix.sdk.model.RendererShortInfo;

import java.security.InvalidKeyException;
import java.util.List;

/**
 * Static facade over a single AppSideMain. The instance field only records that initialization has
 * already happened.
 */
public class InternalCalviNixController {

	
	private static InternalCalviNixController instance = null;
	private static AppSideMain main = null;
	public InternalCalviNixController(){}
	
    /**
     * Defaults to Google Play renderer registration.
     */
    public static void initialize(Activity a, String zappoKey, String developerPublicRSAKey) throws InvalidKeyException {
    	initialize(a, zappoKey, developerPublicRSAKey, RendererRegistrationMethod.GOOGLE_PLAY);
    }
    
    public static void initialize(Activity a, String zappoKey, String developerPublicRSAKey, Activity npActivity) throws InvalidKeyException {
    	initialize(a, zappoKey, developerPublicRSAKey, RendererRegistrationMethod.GOOGLE_PLAY, npActivity);
    }
    
    /**
     * Use this method to initialize the controller.
     * 
     * @param a - Current activity for UI
     * @param zappoKey - Zappo Developer key.
     * @param developerPublicRSAKey - Public part of your RSA key pair
     */
    public static void initialize(Activity a, String zappoKey, String developerPublicRSAKey, RendererRegistrationMethod regMethod) throws InvalidKeyException {
    	// Later calls are ignored until close() resets instance, so the activity and keys from the
    	// first call stay in effect.
    	if (instance == null) {
    		instance = new InternalCalviNixController(a, zappoKey, developerPublicRSAKey, regMethod);
        	if (regMethod == null) throw new NullPointerException("regMethod is null");
    	} 
    }
    
    public static void initialize(Activity a, String zappoKey, String developerPublicRSAKey, RendererRegistrationMethod regMethod, Activity npActivity) throws InvalidKeyException {
    	if (instance == null) {
    		// Same as above, but also passes npActivity through to AppSideMain.
    		instance = new InternalCalviNixController(a, zappoKey, developerPublicRSAKey, regMethod, npActivity);
        	if (regMethod == null) throw new NullPointerException("regMethod is null");
    	} 
    }
    
    /**
     * @deprecated does nothing.
     */
    @Deprecated
    public static void changeUIContext(Activity a) {
    }
	
	/**
	 * Cleanly disconnect controller 
	 */
	public static void close() {
		// AppSideMain is closed first. Clearing instance afterwards lets the next initialize()
		// build a new one.
		AppSideMain.close();
		instance = null;
		main = null;
	}

	private InternalCalviNixController(Activity a, String zappoKey, String developerPublicRSAKey, RendererRegistrationMethod regMethod) throws InvalidKeyException {
		main = new AppSideMain(a, zappoKey, developerPublicRSAKey, regMethod);
	}
	
	private InternalCalviNixController(Activity a, String zappoKey, String developerPublicRSAKey, RendererRegistrationMethod regMethod, Activity npActivity) throws InvalidKeyException {
		main = new AppSideMain(a, zappoKey, developerPublicRSAKey, regMethod, npActivity);
	}
	
	/**
	 * Call this method inside the OnConfigurationChanged() of the activity that is showing the 
	 * CalviNix overlay at the moment to ensure correct layout.
	 * @param newConfig - the new configuration - 'this.getResources().getConfiguration()'
	 * should work.
	 */
	public static void overlayOrientationChange(Configuration newConfig) {
		// Needs a prior initialize() and a current overlay, because both getInstance() and
		// getCurrentOverlay() results are used without a null check.
		AppSideMain.getInstance().getCurrentOverlay().onConfigurationChanged(newConfig);
	}
	
	public static void registerListener(CalviNixListener listener) {
		AppSideMain.getInstance().registerListener(listener);
	}
	
    /**
     * Gets the discovered renderer list
     * @return	List of discovered renderers
     */
    public static List<RendererShortInfo> getDiscoveredRenderers() {
        return AppSideMain.getInstance().getRenderersList();
    }
    
	public static void sendActionToDevice(int message) {
	}
}
