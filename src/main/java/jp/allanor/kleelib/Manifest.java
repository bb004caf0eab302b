package jp.allanor.kleelib;

  /**
   * The class representing permissions needed by the Google Cloud Messaging (GCM)
   * client. It also declares the permission to register and receive messages.
   * 
   */
public final class Manifest {

	  /**
	   * Permission necessary to receive GCM intents.
	   */
	public static final class permission {
		/**
		 * Permission name qualified by this library's package. Refer to it through this constant,
		 * not the literal.
		 */
		public static final String C2D_MESSAGE =
		    "jp.allanor.kleelib.permission.C2D_MESSAGE";
	}
}
