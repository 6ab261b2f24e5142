/*
 * Stand-in for the ads consent SDK's debug settings and their builder.
 */
package x5;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    public final int geography;
    public final List<String> testDeviceIds;

    a_2(int geography, List<String> testDeviceIds) {
        this.geography = geography;
        this.testDeviceIds = testDeviceIds;
    }

    public static class a_3 {
        private int geography;
        private final List<String> testDeviceIds = new ArrayList<>();

        /**
         * Ignores the context; the real builder uses it to detect test devices.
         */
        public a_3(Context context) {
        }

        public a_3 c(int geography) {
            this.geography = geography;
            return this;
        }

        public a_3 a(String testDeviceId) {
            testDeviceIds.add(testDeviceId);
            return this;
        }

        public a_2 b() {
            return new a_2(geography, testDeviceIds);
        }
    }
}
