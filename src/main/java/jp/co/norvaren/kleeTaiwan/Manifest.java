package jp.co.norvaren.kleeTaiwan;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * The name carries this application's package prefix, so it belongs to this package only.
         */
        public static final String C2D_MESSAGE="jp.co.norvaren.kleeTaiwan.permission.C2D_MESSAGE";
    }
}
