/*
 * Stand-in for the ads consent SDK's request parameters and their builder.
 */
package x5;

public class d_2 {
    public final boolean underAgeOfConsent;
    public final x5.a_2 debugSettings;

    d_2(boolean underAgeOfConsent, x5.a_2 debugSettings) {
        this.underAgeOfConsent = underAgeOfConsent;
        this.debugSettings = debugSettings;
    }

    public static class a_2 {
        private boolean underAgeOfConsent;
        private x5.a_2 debugSettings;

        public a_2 c(boolean underAgeOfConsent) {
            this.underAgeOfConsent = underAgeOfConsent;
            return this;
        }

        public a_2 b(x5.a_2 debugSettings) {
            this.debugSettings = debugSettings;
            return this;
        }

        public d_2 a() {
            return new d_2(underAgeOfConsent, debugSettings);
        }
    }
}
