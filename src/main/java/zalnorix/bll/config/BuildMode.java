package zalnorix.bll.config;

/**
 * The build's mode: R.string.build_mode "debug" is DEBUG, anything else RELEASE.
 */
public enum BuildMode {
    DEBUG, RELEASE
}
