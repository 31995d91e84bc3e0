/*
 * Stand-in, on the test class path only, for the hidden "hardware" system service of Motorola's
 * Droid phones, which the SDK lacks. Its Stub is the local service: it keeps the LED's state in
 * memory.
 */
package android.os;

public interface IHardwareService extends IInterface {
	void setFlashlightEnabled(boolean on);

	boolean getFlashlightEnabled();

	class Stub extends Binder implements IHardwareService {
		private boolean on;

		/**
		 * Unlike generated AIDL code: no null check, no remote proxy.
		 */
		public static IHardwareService asInterface(IBinder binder) {
			return (IHardwareService) binder.queryLocalInterface(IHardwareService.class.getName());
		}

		public void setFlashlightEnabled(boolean on) {
			this.on = on;
		}

		public boolean getFlashlightEnabled() {
			return on;
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
