// Stand-in for the shop device's power service ("power" in ServiceManager), a device that is not
// rebuilt: an IPowerManager that also has the device's ledSetColor(int), which lights the alert
// LEDs. It keeps the last colour and prints each as "leds %08x"; every other call does nothing.
package device;

import android.os.IPowerManager;

import java.lang.reflect.Proxy;

public class LedPowerService {
    /** The device's own addition to the power service. */
    public interface Leds {
        void ledSetColor(int color);
    }

    private static volatile int sColor;

    public static IPowerManager create() {
        return (IPowerManager) Proxy.newProxyInstance(LedPowerService.class.getClassLoader(),
                new Class<?>[] {IPowerManager.class, Leds.class}, (proxy, method, args) -> {
                    if (method.getName().equals("ledSetColor")) {
                        sColor = (Integer) args[0];
                        System.out.printf("leds %08x%n", sColor);
                    }
                    // Calls with a primitive result throw NullPointerException here, unlike the
                    // real power service.
                    return null;
                });
    }

    public static int getColor() {
        return sColor;
    }
}
