/*
 * Holds the custom permission names declared for this package, each string prefixed with the
 * application ID, for code that checks or requests these permissions by name.
 */
package cn.jaltevex.smartSealForHS10;

public final class Manifest {

  public static final class permission {
    public static final String PROCESS_PUSH_MSG = "cn.jaltevex.smartSealForHS10.permission.PROCESS_PUSH_MSG";

    public static final String PUSH_PROVIDER = "cn.jaltevex.smartSealForHS10.permission.PUSH_PROVIDER";

    public static final String MIPUSH_RECEIVE = "cn.jaltevex.smartSealForHS10.permission.MIPUSH_RECEIVE";

    public static final String PUSH_WRITE_PROVIDER = "cn.jaltevex.smartSealForHS10.permission.PUSH_WRITE_PROVIDER";
  }
}
