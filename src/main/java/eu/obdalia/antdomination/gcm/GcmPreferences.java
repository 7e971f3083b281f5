/*
 * String keys for GCM registration: a stored flag and a broadcast action name.
 */
package eu.obdalia.antdomination.gcm;

public class GcmPreferences {
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
