package cn.com.selberel.awt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;

/**
 * The texts of the current language from the bundles i18n/message_xx_XX.properties. A key missing
 * in that language is looked up in English, and a key missing there too is returned as it is.
 * Components register themselves and are re-translated when the language changes; they are held
 * weakly, so windows that were disposed do not stay registered.
 */
public class I18NBundle {

	private static final String BASE_NAME = "i18n.message";

	private static final ResourceBundle english = ResourceBundle.getBundle(BASE_NAME, Locale.US);

	private static final Map<I18NListener, Boolean> listeners = Collections
			.synchronizedMap(new WeakHashMap<I18NListener, Boolean>());

	private static final I18NBundle instance = new I18NBundle();

	private volatile ResourceBundle bundle = english;

	public static I18NBundle getInstance() {
		return instance;
	}

	public String getString(String key) {
		try {
			return bundle.getString(key);
		} catch (Exception e) {
		}
		try {
			return english.getString(key);
		} catch (Exception e) {
			return key;
		}
	}

	public static void register(I18NListener listener) {
		listeners.put(listener, Boolean.TRUE);
	}

	private static void change(String language, String country) {
		instance.bundle = ResourceBundle.getBundle(BASE_NAME, new Locale(language, country));
		// Components are changed on the event thread, whichever thread switched the language.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				List<I18NListener> copy;
				synchronized (listeners) {
					copy = new ArrayList<I18NListener>(listeners.keySet());
				}
				for (I18NListener listener : copy) {
					listener.changeLang();
				}
			}
		});
	}

	public static void changeUS() {
		change("en", "US");
	}

	public static void changeFR() {
		change("fr", "FR");
	}

	public static void changeDE() {
		change("de", "DE");
	}

	public static void changeIT() {
		change("it", "IT");
	}

	public static void changePL() {
		change("pl", "PL");
	}

	public static void changePT() {
		change("pt", "PT");
	}

	public static void changeRUS() {
		change("ru", "RU");
	}

	public static void changeSP() {
		change("es", "ES");
	}

	public static void changeUKR() {
		change("uk", "UA");
	}

	public static void changeTUR() {
		change("tr", "TR");
	}

	public static void changeCN() {
		change("zh", "CN");
	}

	public static void changeCS() {
		change("cs", "CS");
	}

	public static void changeTW() {
		change("zh", "TW");
	}
}
