package genetics.apps.framework.data.internal.config;

import java.util.List;

/**
 * Holds one tool parameter: its display name, command-line option, value type and current value.
 * Type decides how text input is parsed and how the option is written out.
 */
public class ConfigOption implements Cloneable {
    public enum Type {
        BOOLEAN, INTEGER, DOUBLE, PERCENTAGE, ENUM, STRING, FREE
    };

    private String name;
    private String option;
    private Type type;
    private Object value;
    private boolean hidden = false;
    /** Tooltip for the hover info in GUI */
    private final String tooltip;

    /**
     * @param name of the parameter
     * @param option string of the parameter that is used to launch tools
     * @param tooltip that is shown when hovering over
     * @param type {@link ConfigOption.Type} of the parameter (for validation)
     * @param value value of the parameter
     * @param hidden switch to hide the parameter
     */
    public ConfigOption(String name, String option, String tooltip, Type type, Object value, boolean hidden) {
        this.name = name;
        this.option = option;
        this.type = type;
        this.value = value;
        this.hidden = hidden;
        this.tooltip = tooltip;
    }

    /**
     * @param name of the parameter
     * @param option string of the parameter that is used to launch tools
     * @param type {@link ConfigOption.Type} of the parameter (for validation)
     * @param value value of the parameter
     * @param hidden switch to hide the parameter
     */
    public ConfigOption(String name, String option, Type type, Object value, boolean hidden) {
        this(name, option, null, type, value, hidden);
    }

    /**
     * @param name of the parameter
     * @param option string of the parameter that is used to launch tools
     * @param type {@link ConfigOption.Type} of the parameter (for validation)
     * @param value value of the parameter
     */
    public ConfigOption(String name, String option, Type type, Object value) {
        this(name, option, type, value, false);
    }

    /**
     * @param name of the parameter
     * @param option string of the parameter that is used to launch tools
     * @param tooltip of the parameter shown when hovering the mouse pointer
     * @param type {@link ConfigOption.Type} of the parameter (for validation)
     * @param value value of the parameter
     */
    public ConfigOption(String name, String option, String tooltip, Type type, Object value) {
        this(name, option, tooltip, type, value, false);
    }

    /**
     * Parses text according to the option's type. A NumberFormatException leaves the previous
     * value in place.
     */
    public void setStringValue(String value) {
        try {
            switch (getType()) {
                case INTEGER:
                    // Commas and dots are removed as grouping separators, so "1,000" and "1.000"
                    // both become 1000.
                    value = value.replaceAll("[,.]", "");
                    setValue(Integer.parseInt(value));
                    break;
                case PERCENTAGE:
                    // Commas are not converted here, so "0,5" throws and the old value stays. The
                    // value is a fraction: parseOptions prints 0.25 as "25.0%".
                    Double tempValue = Double.valueOf(value);
                    setValue(tempValue);
                    break;
                case DOUBLE:
                    // A comma is accepted as the decimal separator, so "0,5" becomes 0.5.
                    value = value.replaceAll("[,]", ".");
                    setValue(Double.parseDouble(value));
                    break;
                case BOOLEAN:
                    // Boolean.valueOf never throws. Only "true", in any case, gives true; any
                    // other text gives false.
                    setValue(Boolean.valueOf(value));
                    break;
                case ENUM:
                    // A name that matches no constant of the current value's enum leaves the value
                    // unchanged.
                    if (this.value.getClass().isEnum()) {
                        Object[] values = this.value.getClass().getEnumConstants();
                        for (Object temp : values) {
                            if (((Enum<?>)temp).name().equals(value))
                                setValue(temp);
                        }
                    } else {
                        // We can't parse the name but we accept anything
                        this.value = value;
                    }
                    break;
                case STRING:
                case FREE:
                    this.value = value;
                    break;
                default:
                    break;
            }
        } catch (NumberFormatException e) {
            // WE ignore this error and keep the old value
            e.printStackTrace();
        }
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public String getOption() {
        return option;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getTooltip() {
        return tooltip;
    }

    @Override
    public String toString() {
        return name + " " + value;
    }

    @Override
    public ConfigOption clone() {
        // The copy shares the same value object with this option.
        ConfigOption clone = new ConfigOption(name, option, tooltip, type, value, hidden);
        return clone;
    }

    /**
     * Parses the option list into command arguments for command line programs like bwa or samtools.
     *
     * @param options to be parsed
     * @return command line string corresponding to options
     */
    public static String parseOptions(List<ConfigOption> options) {
        // A null list gives an empty string rather than failing.
        if (options == null)
            return "";

        // Every emitted part ends with a space, so a non-empty result has a trailing space.
        String optionsString = "";
        for (ConfigOption option : options) {
            switch (option.getType()) {
                case INTEGER:
                    // An INTEGER value of -1 means the option is left off the command line.
                    int value = (Integer)option.getValue();
                    if (value != -1)
                        optionsString += option.getOption() + " " + value + " ";
                    break;
                case PERCENTAGE:
                    // For example, a value of 0.25 with option "-x" gives "-x 25.0% ".
                    optionsString += option.getOption() + " " + ((Double)option.getValue() * 100d) + "% ";
                    break;
                case DOUBLE:
                    optionsString += option.getOption() + " " + option.getValue() + " ";
                    break;
                case BOOLEAN:
                    // A BOOLEAN is a bare flag: the option alone is written when true, and nothing
                    // when false.
                    optionsString += (((Boolean)option.getValue()) ? option.getOption() + " " : "");
                    break;
                case ENUM:
                    // Enum constants are written by name(); other values are written with
                    // toString().
                    if (option.getValue().getClass().isEnum()) {
                        optionsString += option.getOption() + " " +  ((Enum<?>)option.getValue()).name() + " ";
                    } else {
                        optionsString += option.getOption() + " " + option.getValue().toString() + " ";
                    }
                    break;
                case STRING:
                    optionsString += option.getOption() + " " + option.getValue() + " ";
                    break;
                case FREE:
                    // A FREE value is written as it is, with no option string in front of it.
                    optionsString += option.getValue() + " ";
                    break;
            }
        }
        return optionsString;
    }
}
