package genetics.lib.tools;

import genetics.apps.framework.data.internal.config.ConfigOption;

import java.util.List;

/**
 * Reads options from the argument list of the command-line tools. A flag ({@link ConfigOption.Type#BOOLEAN})
 * is set by its presence alone; every other option takes the argument that follows it, for
 * example "-bam sample.bam".
 */
public class CLITools {

	/**
	 * Looks up one option in the arguments. Names are compared exactly, so "-help" does not match
	 * "--help".
	 *
	 * @param args the command-line arguments
	 * @param name the option, e.g. "-bam"
	 * @param defaultValue returned when the option is not given
	 * @param type BOOLEAN gives "true" when the flag is present; any other type gives the argument
	 *            after the option, or "" when the option is the last argument
	 * @return the value as text
	 */
	public static String getOption(String[] args, String name, String defaultValue, ConfigOption.Type type) {
		int index = indexOf(args, name);
		if (index == -1) {
			return defaultValue;
		}
		if (type == ConfigOption.Type.BOOLEAN) {
			return "true";
		}
		if (index + 1 < args.length) {
			return args[index + 1];
		}
		return "";
	}

	/**
	 * Sets every option that is named in the arguments to the value given there; options that are
	 * not named keep their value. A BOOLEAN option named in the arguments becomes true. FREE
	 * options have no name on the command line and are left alone.
	 */
	public static void applyOptions(List<ConfigOption> options, String[] args) {
		for (ConfigOption option : options) {
			if (option.getType() == ConfigOption.Type.FREE || option.getOption() == null || option.getOption().isEmpty()) {
				continue;
			}
			int index = indexOf(args, option.getOption());
			if (index == -1) {
				continue;
			}
			if (option.getType() == ConfigOption.Type.BOOLEAN) {
				option.setValue(Boolean.TRUE);
			} else if (index + 1 < args.length) {
				option.setStringValue(args[index + 1]);
			}
		}
	}

	/**
	 * Prints one line per visible option: the option, its name and its current value, in the
	 * style of the tools' help texts. Hidden options are left out.
	 */
	public static void printOptions(List<ConfigOption> options) {
		for (ConfigOption option : options) {
			if (option.isHidden()) {
				continue;
			}
			String line = " ";
			if (option.getType() != ConfigOption.Type.FREE) {
				line += option.getOption() + "\t";
			}
			line += option.getName();
			if (option.getType() != ConfigOption.Type.BOOLEAN) {
				line += ". Default: " + option.getValue();
			}
			if (option.getTooltip() != null && !option.getTooltip().isEmpty()) {
				line += " (" + option.getTooltip() + ")";
			}
			System.out.println(line);
		}
	}

	private static int indexOf(String[] args, String name) {
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}
}
