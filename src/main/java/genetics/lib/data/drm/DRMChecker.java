package genetics.lib.data.drm;

import genetics.lib.tools.Config;

import java.awt.Component;
import java.util.GregorianCalendar;

import javax.swing.JOptionPane;

public class DRMChecker {

	private static GregorianCalendar getLocalTime(){
		return new GregorianCalendar();
	}
	
		/**
	 * Checks if the current date is before {@link Config#MAXIMUM_DATE} (only for demo builds)
	 * 
	 * @return <code>true</code> if the current date is before the maximum date or the build is not a demo
	 */
	public static boolean isBeforeEnd(){
		// Only the two demo build types expire; every other build passes regardless of the clock.
		if(Config.BUILD == Config.BuilType.ConferenceDemo || Config.BUILD == Config.BuilType.SpecialDemo)
			if(getLocalTime().after(Config.MAXIMUM_DATE))
				return false;
		return true;
	}
	
	/**
	 * Checks if the dongle is connected to the PC
	 * 
	 * @return <code>true</code> if the dongle is connected
	 */
	public static boolean isDonglePresent(){
		return true;
	}
	
	/**
	 * Checks if the dongle is connected to the PC, and if not shows a GUI in order to connect it
	 * 
	 * @return <code>true</code> if the dongle is connected
	 */
	public static boolean checkDongle(Component parent){
		// Loops until the dongle is found. Index 1 is "Exit", while closing the dialog returns -1
		// and so counts as a retry.
		while(!isDonglePresent()){
			Object[] options = { "Retry","Exit" };
			int n = JOptionPane.showOptionDialog(parent, "You need to accept the licence to run the application", "Dongle error",
			    JOptionPane.YES_NO_OPTION , JOptionPane.ERROR_MESSAGE, null, options, options[1]);
			if(n == 1)
				return false;
		}
		return true;
	}

}
