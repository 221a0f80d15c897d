package com.dortelix.sdk;

/**
 * Strategy for renderer registration. decide() picks the path and onFinish() receives the outcome.
 */
public interface RendererRegistrationMethod {
    
    /**
     * Brief description of the result of renderer registration.
     * 
     */
    enum RegVerification{
        SUCCESS, FAILED, IMPOSSIBLE, CANCELED      
    }
    
    /**
     * Result of the decide() method of RendererRegistrationMethod strategy.
     * 
     */
    enum Result{
        USE_GOOGLE_PLAY,
        ALLOW,
        DENY
    }
    
    /**
     * Always defers to Google Play and ignores the reported outcome.
     */
    RendererRegistrationMethod GOOGLE_PLAY = new RendererRegistrationMethod() {
        
        @Override
        public Result decide() {
            return Result.USE_GOOGLE_PLAY;
        }

        @Override
        public void onFinish(RegVerification regResult) {
                        
        }
    };
    
    /**
     * Always answers ALLOW. CalviNixController.initialize uses it when no RSA key is given.
     */
    RendererRegistrationMethod FREE = new RendererRegistrationMethod() {
        
        @Override
        public Result decide() {
            return Result.ALLOW;
        }

        @Override
        public void onFinish(RegVerification regResult) {
                        
        }
    };
    
    Result decide();
    
    void onFinish(RegVerification regResult);
}
