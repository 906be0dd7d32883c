/*
 * Collects a referred lead's personal details for one product, checks them and sends them off. The
 * product name, description and ids come from the hosting activity's intent extras when the view
 * is built. The consent box unlocks the inputs, and the agreement and permission boxes together
 * unlock submit. Submit runs validateFields, then shows either a numbered error list or a
 * confirmation built by buildMsg. On Yes it hands a LeadBean to NewLeadTask, whose reply comes
 * back through handleMessage as a success dialog that opens the home screen.
 */
package za.co.bravilia.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lormedex.util.regex.RegularExpressions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import za.co.bravilia.R;
import za.co.bravilia.Refer2EarnApplication;
import za.co.bravilia.bean.LeadBean;
import za.co.bravilia.dialog.ErrorAlertDialog;
import za.co.bravilia.io.task.NewLeadTask;
import za.co.bravilia.util.DateUtilities;

public class ProductSubmitFragment extends Fragment implements Handler.Callback {

	private EditText firstName;

	private EditText lastName;

	private EditText mobileNumber;

	private EditText email;

	private EditText income;

	private EditText idNum;

	private EditText idNumRep;

	private String catId;

	private String prodId;

	private RadioButton maleRadio;

	private RadioButton femaleRadio;

	private Button submitButton;

	private CheckBox agreement;
	
	private CheckBox consent;
	
	private CheckBox permission;
	
	/**
	 * Age in years below which validateFields rejects the lead, compared with what
	 * DateUtilities.getAge returns for the ID number's date.
	 */
	private final int MINIMUM_LEAD_AGE = 18;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.productsubmitfragmentlayout,
				container, false);
		// Extras are optional. Without them the name and description views keep their layout text,
		// and catId and prodId stay null and go into the LeadBean as null.
		Bundle b = getActivity().getIntent().getExtras();
		if (b != null) {
			TextView tv1 = (TextView) v.findViewById(R.id.productNameTextView);
			TextView tv2 = (TextView) v.findViewById(R.id.productDescriptionTextView);
			tv1.setText(b.getString("prodName"));
			tv2.setText(b.getString("prodDesc"));
			catId = b.getString("catID");
			prodId = b.getString("prodID");
		}

		firstName = (EditText) v.findViewById(R.id.firstNameEditText);
		lastName = (EditText) v.findViewById(R.id.lastNameEditText);
		mobileNumber = (EditText) v.findViewById(R.id.mobileEditText);
		email = (EditText) v.findViewById(R.id.emailEditText);
		income = (EditText) v.findViewById(R.id.incomeEditText);
		idNum = (EditText) v.findViewById(R.id.saidEditText);
		idNumRep = (EditText) v.findViewById(R.id.saidEditTextRep);
		maleRadio = (RadioButton) v.findViewById(R.id.maleRadio);
		femaleRadio = (RadioButton) v.findViewById(R.id.femaleRadio);
		submitButton = (Button) v.findViewById(R.id.submitButton);
		agreement = (CheckBox) v.findViewById(R.id.checkBox1);
		consent = (CheckBox) v.findViewById(R.id.checkBoxConsent);
		permission = (CheckBox) v.findViewById(R.id.checkBoxPermission);
		
		// Consent gates the whole form: activateFields turns every input and both other boxes on
		// or off with it, and recomputes the submit button.
		consent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		        if(isChecked ) {
		        	activateFields(true);
		        }
		        else
		        	activateFields(false);
	        }
		});
		
		// Submit needs both agreement and permission, and each of these two listeners reads the
		// other box, so the order of ticking does not matter. They do not check consent, but while
		// consent is off activateFields has disabled both boxes.
		agreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		        if(permission.isChecked() && isChecked ) {
		        	submitButton.setEnabled(true);
		        }
		        else
		        	submitButton.setEnabled(false);
	        }
		});
		
		permission.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		        if(agreement.isChecked() && isChecked ) {
		        	submitButton.setEnabled(true);
		        }
		        else
		        	submitButton.setEnabled(false);
	        }
		});
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StringBuilder msg = new StringBuilder();
				// validateFields always writes a "Please Enter:" header into msg, and on failure
				// it adds numbered items such as "\n 1) A valid first name".
				if (!validateFields(msg)) {
					new ErrorAlertDialog(getActivity()).showErrorDialog(
							"Data Entry Error", msg.toString());
				} else {
					
					// msg still holds the validation header, so buildMsg clears it before writing
					// the summary.
					buildMsg(msg);
					// Use the Builder class for convenient dialog construction
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(getResources().getString(R.string.submitTitle));
					builder.setMessage(msg);
					builder.setCancelable(true);
					builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									// The fields are read again here, when Yes is pressed, not
									// when submit was pressed.
									LeadBean lb = buildLeadBean();
									// The Handler is made on the UI thread inside this click, so
									// the task's reply reaches handleMessage on that thread, where
									// dialogs can be shown.
									NewLeadTask newLeadTask = new NewLeadTask(new Handler(ProductSubmitFragment.this));
									newLeadTask.execute(lb);
								}
							}).setNegativeButton("No",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									dialog.cancel();
								}
							});
					// Create the AlertDialog object and show it
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		});
		return v;
	}

	/**
	 * Checks every field in turn rather than stopping at the first error, so one dialog lists all
	 * the problems, numbered from 1 by count. Returns true only when no check appended an item.
	 */
	private boolean validateFields(StringBuilder msg) {
		int count = 1;
		boolean retVal = true;
		msg.append("Please Enter:");

		if (firstName.getText().toString().trim().equals("")) {
			msg.append("\n " + count++ + ") ");
			msg.append("A valid first name");
			retVal = false;
		}
		if (lastName.getText().toString().trim().equals("")) {
			msg.append("\n " + count++ + ") ");
			msg.append("A valid last name");
			retVal = false;
		}

		String cnum = mobileNumber.getText().toString();
		if (cnum == null || cnum.trim().equals("")) {
			msg.append("\n " + count++ + ") ");
			msg.append("A valid mobile number");
			retVal = false;
		} else {
			// stripNumber returns "0" for anything that does not normalise to a 10-digit local
			// number.
			if (stripNumber(cnum).equals("0")) {
				msg.append("\n " + count++ + ") ");
				msg.append("A valid 10 digit mobile number");
				retVal = false;
			} 
		}

		// An empty email is allowed
		String em = email.getText().toString().trim();
		if (em.length() > 0 && !RegularExpressions.isValidEmail(em)) {
			msg.append("\n " + count++ + ") ");
			msg.append("A valid email address or make it blank");
			retVal = false;
		}

		String idNumCheck = idNum.getText().toString().trim();
		boolean idValid = isValidIdNumber(idNumCheck);

		// A bad or mismatched ID clears both ID boxes, so the user retypes both.
		if (!idValid) {
			msg.append("\n " + count++ + ") ");
			msg.append("A valid SA Id Number");
			idNum.setText("");
			idNumRep.setText("");
			retVal = false;
		} else {
			if (!idNum.getText().toString().trim()
					.equals(idNumRep.getText().toString().trim())) {
				msg.append("\n " + count++ + ") ");
				msg.append("SA Id Numbers don't match");
				idNum.setText("");
				idNumRep.setText("");
				retVal = false;
			}
		}

		// ID number looks OK lets check the age
		if (idValid) {
			// Uses idNumCheck, captured before any clearing above, so the age check still runs on
			// a valid ID whose repeat did not match. The first six digits are YYMMDD, and the
			// regex has already made them numeric, so parseInt cannot fail here.
			int year = Integer.parseInt(idNumCheck.substring(0, 2));
			int month = Integer.parseInt(idNumCheck.substring(2, 4));
			int day = Integer.parseInt(idNumCheck.substring(4, 6));
			if(DateUtilities.getAge(year, month, day) < this.MINIMUM_LEAD_AGE){
				msg.append("\n " + count++ + ") ");
				msg.append("The lead you are submitting is too young. Leads must be at least " + this.MINIMUM_LEAD_AGE + " years old. Check too that your date is correctly set on your phone.");
				idNum.setText("");
				idNumRep.setText("");
				retVal = false;
			}
		}
		
		
		return retVal;

	}

	/**
	 * Copies the trimmed field values into the bean sent by NewLeadTask. Gender is M only when the
	 * male radio is checked, otherwise F. The fs id comes from the application's shared parameter
	 * table.
	 */
	private LeadBean buildLeadBean() {
		LeadBean lb = new LeadBean();
		lb.setFirstName(firstName.getText().toString().trim());
		lb.setLastName(lastName.getText().toString().trim());
		lb.setGender(maleRadio.isChecked() ? "M" : "F");
		lb.setMobileNumber(mobileNumber.getText().toString().trim());
		lb.setEmail(email.getText().toString().trim());
		lb.setIdNumber(idNum.getText().toString().trim());
		lb.setIncome(income.getText().toString().trim());
		lb.setCatId(catId);
		lb.setProdId(prodId);
		lb.setFsId(((Refer2EarnApplication)getActivity().getApplicationContext()).parameterTable.getFsId());
		return lb;
	}

	/**
	 * Replaces msg with a summary for the confirmation dialog. Income gets an R prefix and is left
	 * out when blank, while email is always listed, blank or not.
	 */
	private void buildMsg(StringBuilder msg) {
		msg.delete(0, msg.length());
		msg.append("Is the data correct?:");
		msg.append("\nFirst Name: " + firstName.getText().toString().trim());
		msg.append("\nLast Name: " + lastName.getText().toString().trim());
		msg.append("\nGender: " + (maleRadio.isChecked() ? "Male" : "female"));
		msg.append("\nCell: " + mobileNumber.getText().toString().trim());
		msg.append("\nemail: " + email.getText().toString().trim());
		msg.append("\nID: " + idNum.getText().toString().trim());
		String salary = income.getText().toString().trim();
		if (!salary.equals(""))
			msg.append("\nIncome: R" + salary);
	}

	/**
	 * Accepts exactly 13 digits whose first six match YYMMDD (month 01 to 12, day 00 to 31) and
	 * whose last digit matches a Luhn-style checksum.
	 */
	private boolean isValidIdNumber(String idNumber) {
		String regExpression = "([0-9][0-9])((?:[0][1-9])|(?:[1][0-2]))((?:[0-2][0-9])|(?:[3][0-1]))([0-9])([0-9]{3})([0-9])([0-9])([0-9])";
		Pattern pattern = Pattern.compile(regExpression);
		Matcher matcher = pattern.matcher(idNumber);
		if (matcher.matches()) {
			int tot1 = 0;
			StringBuffer oddDigits = new StringBuffer("");
			// Sums the digits at indexes 0, 2 and so on up to 10. The bound stops before index 12,
			// so the check digit is left out.
			for (int i = 0; i < idNumber.length() - 1; i += 2) {
				tot1 += Integer.parseInt(idNumber.substring(i, i + 1));
			}
			for (int i = 1; i < idNumber.length(); i += 2) {
				oddDigits.append(idNumber.substring(i, i + 1));
			}
			// The digits at indexes 1 to 11 form a six-digit number, which is doubled; its digit
			// sum becomes tot2. A doubled six-digit value fits easily in a long.
			String evenTotStr = "" + ((Long.parseLong(oddDigits.toString())) * 2);
			int tot2 = 0;
			for (int i = 0; i < evenTotStr.length(); i++)
				tot2 += Integer.parseInt(evenTotStr.substring(i, i + 1));
			// For 8001015009087, the even-index digits 8,0,0,5,0,0 give 13. The odd-index digits
			// 011098 doubled give 22196, with digit sum 20. Then (10 - 33 % 10) % 10 = 7, which
			// equals the last digit, so the number passes. The outer % 10 turns a 10 into 0.
			int lastD = (10 - ((tot1 + tot2) % 10)) % 10;
			int checkD = Integer.parseInt(idNumber.substring(12, 13));
			return (checkD == lastD);
		} else {
			return false;
		}

	}
	
	/**
	 * Submit is re-evaluated here because disabling the form must also block submit. Re-enabling
	 * restores submit only if both other boxes are still ticked.
	 */
	private void activateFields(boolean value){
		firstName.setEnabled(value);
		lastName.setEnabled(value);
		mobileNumber.setEnabled(value);
		email.setEnabled(value);
		income.setEnabled(value);
		idNum.setEnabled(value);
		idNumRep.setEnabled(value);
		permission.setEnabled(value);
		agreement.setEnabled(value);
		maleRadio.setEnabled(value);
		femaleRadio.setEnabled(value);
		
		if(agreement.isChecked() && permission.isChecked() && value)
			submitButton.setEnabled(true);
		else
			submitButton.setEnabled(false);
	}
	
	/**
	 * Normalises a typed number: it keeps only digits, turns a leading 27 into 0, and returns the
	 * result only if it is then 10 digits starting with 0 and a non-zero second digit; otherwise
	 * it returns "0". For "+27 11 000 0000", the digits 27110000000 become 0110000000, which
	 * passes.
	 */
	private String stripNumber(String phoneNum) {

		StringBuilder cleanNumber = new StringBuilder();
		for (int i = 0; i < phoneNum.length(); i++) {
			char ch = phoneNum.charAt(i);
			if (Character.isDigit(ch))
				cleanNumber.append(ch);
		}

		// Now strip off any 27 and prepend 0
		if (cleanNumber.length() >= 2 && cleanNumber.substring(0, 2).equals("27"))
			cleanNumber.replace(0, 2, "0");
		
		return cleanNumber.length() == 10 && cleanNumber.charAt(0) == '0' && cleanNumber.charAt(1) != '0' ? cleanNumber.toString() : "0";
	}
	
	/**
	 * Called with NewLeadTask's reply, whose data bundle carries the text under "leadinfo". OK on
	 * the dialog opens the home activity. Returning false lets the Handler run its own
	 * handleMessage as well.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// A fragment left or recreated while the task ran has no activity or resources to show
		// the reply with.
		if (!isAdded())
			return false;
		// notify the user and say that their lead was submitted
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getResources().getString(R.string.leadSubmitMsg));
		String leadInf = msg.getData().getString("leadinfo");
		builder.setMessage(leadInf);
		builder.setIcon(getResources().getDrawable(R.drawable.tick));
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
				startActivity(new Intent(getActivity(), MainRefer2EarnHomeActivity.class));
			}
		});
		
		// Create the AlertDialog object and show it
		AlertDialog alert = builder.create();
		alert.show();

		return false;
	}

}
