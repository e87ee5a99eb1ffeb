package com.app.model.protocol;

/**
 * Reply to an SMS code request: random goes back to the server with the code the user typed.
 */
public class AuthCodeP extends BaseProtocol {
    private String random;

    public String getRandom() {
        return random;
    }

    public void setRandom(String random) {
        this.random = random;
    }
}
