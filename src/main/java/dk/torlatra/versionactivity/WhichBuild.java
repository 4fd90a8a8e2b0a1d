package dk.torlatra.versionactivity;

/**
 * Which build should be activated
 */
public interface WhichBuild {

	boolean enableLogging = false;

	/**
	 * False routes pages to NonHomePage, true to HomePage.
	 */
	boolean homePage = false;
}
