package genetics.lib.gui.widgets;

import genetics.apps.framework.data.internal.patients.FrameWorkBaseElement;
import genetics.apps.framework.data.internal.patients.Patient;
import genetics.lib.tools.Config;

import java.awt.Component;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * A combobox used to select a patient from a given list of patients. Optionally offers a new patient entry and an entry to ignore the selection.
 */
public class PatientCombobox extends JComboBox<String>
{
	private final List<Patient> patientsList;

	private final boolean allowInvalidEntry;

	private static final String INVALID = "Ignore";

	private final Patient newPatient;

	/** @param patients
	 *          List of Patients, a new patient is appended to it if one is created
	 * @param selectedEntries
	 *          The selected FrameWork Objects, a single selected patient is preselected
	 * @param allowInvalid
	 *          Whether an entry to ignore the selection is offered
	 * @param newId
	 *          The ID used to name a new patient, or null for none */
	public PatientCombobox(List<Patient> patients, List<FrameWorkBaseElement> selectedEntries, boolean allowInvalid, String newId)
	{
		super();

		this.patientsList = patients;
		this.allowInvalidEntry = allowInvalid;

		// No new-patient entry in the PublicDemo build.
		if ((newId != null) && (Config.BUILD != Config.BuilType.PublicDemo))
		{
			newPatient = new Patient(("New Patient " + newId).trim());
			// Appends to the caller's list, so the new patient is the last patient and comes
			// before "Ignore".
			patients.add(newPatient);
		}
		else
		{
			newPatient = null;
		}

		int totalOptions = patients.size();
		if (allowInvalid)
		{
			totalOptions++;
		}

		// Patient rows share their index with patientsList, and "Ignore" is the final row. With
		// three patients plus a new one, rows 0 to 3 are patients and row 4 is "Ignore".
		String[] names = new String[totalOptions];
		for (int loop = 0; loop < patients.size(); loop++)
		{
			names[loop] = patients.get(loop).getName();
		}

		if (allowInvalid)
		{
			names[names.length - 1] = INVALID;
		}

		DefaultComboBoxModel<String> model = new DefaultComboBoxModel<String>(names);
		setModel(model);

		setRenderer(new ListCellRenderer<String>()
		{
			protected DefaultListCellRenderer defaultRenderer = new DefaultListCellRenderer();

			@Override
			public Component getListCellRendererComponent(JList<? extends String> list, String value, int index, boolean isSelected, boolean cellHasFocus)
			{
				JLabel renderer = (JLabel) defaultRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

				// Index -1 is the closed box's display, which shows the selected row.
				if (index == -1)
				{
					index = getSelectedIndex();
				}

				// The "Ignore" row gets no icon. An index still at -1 means nothing is selected
				// and no icon is set.
				if (!allowInvalidEntry || (index != patientsList.size()))
				{
					if (index >= 0)
					{
						Patient patient = patientsList.get(index);
						renderer.setIcon(patient.getIcon());
					}
				}
				return renderer;
			}
		});

		// Now try to select the correct patient, if a single patient was selected
		if ((selectedEntries != null) && (selectedEntries.size() == 1))
		{
			FrameWorkBaseElement selected = selectedEntries.get(0);

			if (selected instanceof Patient)
			{
				for (int loop = 0; loop < names.length; loop++)
				{
					// Matches by name, so the first patient with that name wins. Without a match
					// the default selection stays.
					if (names[loop].equals(selected.getName()))
					{
						setSelectedIndex(loop);
						break;
					}
				}
			}
		}
	}

	public Patient getSelectedPatient()
	{
		// "Ignore" maps to null. Any other index must be a real patient row.
		if (allowInvalidEntry && (getSelectedIndex() == patientsList.size()))
		{
			return null;
		}
		return patientsList.get(getSelectedIndex());
	}

	/**
	 * Selects the new patient entry in the list. <b>This mechanic only works if this was added as option when loading</b>
	 */
	public void selectNewPatient()
	{
		// Patient rows come first in list order, so the list index is also the combobox row.
		int index = patientsList.indexOf(newPatient);

		setSelectedIndex(index);
	}
}
