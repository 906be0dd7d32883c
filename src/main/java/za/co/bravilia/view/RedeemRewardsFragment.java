/*
 * Runs a screen where the user redeems a reward balance as airtime, electricity or cash. Once the
 * activity exists, BalanceDownloadTask fetches the balance into the shared balBean field, and that
 * reply is what enables the redeem button. The spinner and radio listeners call
 * activateRelevantViews and setBankFieldsVisibility so that only the current redeem type's inputs
 * show. On a click, redeemButClick builds a RedeemBean, checks it against balBean and the
 * limitTable values, and asks for confirmation. A Yes starts HasRequiredInfoCheckTask, which then
 * starts RedeemCashUploadTask or RedeemUploadTask; each shows the server reply and returns to the
 * home activity. All money values are whole cents, shown as rand by dividing by 100.
 */
package za.co.bravilia.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import za.co.bravilia.R;
import za.co.bravilia.Refer2EarnApplication;
import za.co.bravilia.bean.BalanceBean;
import za.co.bravilia.bean.RedeemBean;
import za.co.bravilia.bean.TokenBean;
import za.co.bravilia.dialog.ErrorAlertDialog;
import za.co.bravilia.security.Encryption;

/*
 * Fragment that lets the user redeem rewards as airtime, electricity or cash
 */

public class RedeemRewardsFragment extends Fragment {
 	
	/**
	 * Value of a bean's err field that means the server reply succeeded. The balance and upload
	 * results are compared against it.
	 */
	private static final int OK = 0;
	/**
	 * Error code that doInBackground gives the balance bean when the request throws. onPostExecute
	 * then shows the bean's message in place of a balance.
	 */
	private static final int NOT_OK = -1;
	private Button redeemButton;
	private RadioButton eWalletRadio;
	private RadioGroup cashRadioGroup;
	private EditText meterEditTextView;
	private EditText amountEditTextView;
	private Spinner municipalitySpinner;
	private Spinner airtimeAmountSpinner;
	private Button backButton;
	private TextView meterTextView;
	private TextView amountTextView;
	private TextView elecTextView;
	private TextView amountSelectTextView;
	private TextView cellnetworkTextView;
	private TextView fsIdNumberTextView;
	private TextView fsIdPassportTextView;
	private TextView balanceTextView;
	private TextView balanceTextView1;
	private Spinner redeemSelectionSpinner;
	private Spinner airtimeCellNetworkSpinner;
    private ProgressBar progBar;
    private TextView firstNameTextView;
    private TextView lastNameTextView;
    private TextView mobileNumberTextView;
    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText mobileNumberEditText;
    private LinearLayout logoBar;
    private TextView bankNameTextView;
    private TextView bankAccNoTextView;
    private TextView bankAccTypeTextView;
    private TextView redeemCashViaTextView;
    private EditText bankAccNoEditText;
    private Spinner bankAccTypeSpinner;
    private Spinner bankNameSpinner;
    private EditText fsIdnumberEditText;
    private TextView cashOnusTextView;
    private TextView electricityOnusTextView;
    private TextView airtimeOnusTextView;
    /**
     * Built in onCreateView only when the network spinner has a selected item at that point. The
     * network listener refills this same adapter in place on each network change.
     */
    private ArrayAdapter<String> airtimeAdapter;
    /**
     * Kept as a field so activateRelevantViews can look up the position of "Cheque" when the Cash
     * type is picked.
     */
    private ArrayAdapter<CharSequence> bankAccAdapter;
    /**
     * Written by BalanceDownloadTask on its background thread and read by every limit check in
     * redeemButClick. It stays null if the balance was never fetched or the first request got a
     * non-200 status.
     */
    BalanceBean balBean = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      }
	
	 /**
	  * The balance is fetched once here. When offline, only the dialog is shown and balBean stays
	  * null. Redeeming stays off until a balance reply turns it on, as every limit check reads
	  * balBean.
	  */
	 @Override
	  public void onActivityCreated(Bundle savedInstanceState) {
	      super.onActivityCreated(savedInstanceState);
	 	redeemButton.setEnabled(false);
	   	   	 
	   // checks if we have network connectivity or not
	 	 	    		    		
	 	if (!((Refer2EarnApplication) getActivity().getApplicationContext()).isOnline()) {
	 		notOnlineMessage();
	 	} else {   	 		
	 		// get balance task
	 		
			new BalanceDownloadTask().execute();
	 	}
	  }
	
	/**
	 * Inflates the form, binds every view field and attaches the listeners. The visibility logic
	 * itself lives in activateRelevantViews and the radio group listener. No view state is
	 * restored from savedInstanceState; each call starts from the layout's defaults.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
 		
		View view = inflater.inflate(R.layout.redeemviewfragmentlayout, container, false);
		
		
		backButton = (Button) view.findViewById(R.id.homebuttonredeem);
		// Starts the home activity as a new screen. The activity holding this fragment is not
		// finished here.
		backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// go back to home page
				startActivity(new Intent(getActivity()
						.getApplicationContext(),
						MainRefer2EarnHomeActivity.class));
			}
		});
		
		redeemButton = (Button) view.findViewById(R.id.redeemButton);
		// All checking and the network chain start from redeemButClick. The button is disabled
		// until the balance reply enables it.
		redeemButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// get the data the id person has inputed
				redeemButClick();
			}
		});
		
		amountTextView = (TextView) view.findViewById(R.id.amountTextView);
		amountSelectTextView = (TextView) view.findViewById(R.id.amountSelectTextView);
		meterTextView = (TextView) view.findViewById(R.id.meterTextView);
		elecTextView = (TextView) view.findViewById(R.id.electricityTextView);
		cellnetworkTextView = (TextView) view.findViewById(R.id.cellnetworkTextView);		
		meterEditTextView = (EditText) view.findViewById(R.id.meterEditText);
		amountEditTextView = (EditText) view.findViewById(R.id.amountEditText);

		firstNameTextView = (TextView) view.findViewById(R.id.firstNameTextView);
		lastNameTextView = (TextView) view.findViewById(R.id.lastNameTextView);
		mobileNumberTextView = (TextView) view.findViewById(R.id.mobileNumberTextView);
		
		bankNameTextView = (TextView) view.findViewById(R.id.bankNameTextView);
	
		bankAccNoTextView = (TextView) view.findViewById(R.id.bankAccNoTextView);
		bankAccTypeTextView = (TextView) view.findViewById(R.id.bankAccTypeTextView);
		
		firstNameEditText = (EditText) view.findViewById(R.id.firstNameEditText);
		lastNameEditText = (EditText) view.findViewById(R.id.lastNameEditText);
		mobileNumberEditText = (EditText) view.findViewById(R.id.mobileNumberEditText);
		bankAccNoEditText = (EditText) view.findViewById(R.id.bankAccNoEditText);
		fsIdnumberEditText = (EditText) view.findViewById(R.id.fsIdnumberEditText);
		
		cashOnusTextView = (TextView) view.findViewById(R.id.cashOnusTextView);
		electricityOnusTextView = (TextView) view.findViewById(R.id.electricityOnusTextView);
		airtimeOnusTextView = (TextView) view.findViewById(R.id.airtimeOnusTextView);
		
		fsIdPassportTextView = (TextView) view.findViewById(R.id.fsIdPassportTextView);
		fsIdNumberTextView = (TextView) view.findViewById(R.id.fsIdNumberTextView);
		
		logoBar = (LinearLayout) view.findViewById(R.id.logobar);
		
		bankAccTypeSpinner = (Spinner) view.findViewById(R.id.bankAccTypeSpinner);
		// Create ArrayAdapter using the bank account type list.
	    bankAccAdapter = ArrayAdapter.createFromResource(getActivity(),
	             R.array.bankacctypearray, android.R.layout.simple_spinner_item);
	    bankAccAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    
	    bankAccTypeSpinner.setAdapter(bankAccAdapter);
        // The listener reads bankNameSpinner, which is assigned further down in this method. Its
        // callback only runs once the spinner reports a selection, which happens after this method
        // has set the field.
        bankAccTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
      
	    	public void onItemSelected(AdapterView<?> parent, View itemView,
			        int pos, long id)  {
	    		String bankAccountText = parent.getItemAtPosition(pos).toString();
	    	    // Matched ignoring case. Only the bank name and account number views are hidden;
	    	    // the account type label and spinner stay as they are, because this listener only
	    	    // touches those four views.
	    	    if (bankAccountText.equalsIgnoreCase("e-Wallet")) {
	    	    	bankNameSpinner.setVisibility(View.GONE);
	    	    	bankNameTextView.setVisibility(View.GONE);
	    	    	bankAccNoTextView.setVisibility(View.GONE);
	    	    	bankAccNoEditText.setVisibility(View.GONE);
	    	    } else {
	    	    	bankNameSpinner.setVisibility(View.VISIBLE);
	    	    	bankNameTextView.setVisibility(View.VISIBLE);
	    	    	bankAccNoTextView.setVisibility(View.VISIBLE);
	    	    	bankAccNoEditText.setVisibility(View.VISIBLE);
	    	    	
	    	    }
    	    	
    	    }

			public void onNothingSelected(AdapterView<?> parent) {
				
			}});
        
        bankNameSpinner = (Spinner) view.findViewById(R.id.bankNameSpinner);
		// Bank names come from the application-wide bankTable. getRedeemInfo later copies the
		// selected name into the RedeemBean as it stands.
		ArrayList<String> bankNamesArray = ((Refer2EarnApplication) getActivity().getApplicationContext()).bankTable.getBanks();
	    
		ArrayAdapter<String> bankNameAdapter = new ArrayAdapter<String>(
				getActivity(),
				android.R.layout.simple_spinner_item, bankNamesArray);
		// Change the default layout
		bankNameAdapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	
		// display the content of the spinner control
		bankNameSpinner.setAdapter(bankNameAdapter);
		
		redeemSelectionSpinner = (Spinner) view.findViewById(R.id.redeemSelectSpinner);
	
        // The entries are RedeemCode's display names. getRedeemInfo turns the selected one back
        // into a code such as "AIRT", "ELEC" or "CASH" through RedeemCode.getValue.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
             getActivity(), android.R.layout.simple_spinner_item,
             RedeemCode.getSortedKeys());
        // Change the default layout
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // display the content of the spinner control
        redeemSelectionSpinner.setAdapter(dataAdapter);
        
        // set default value
        redeemSelectionSpinner.setSelection(dataAdapter.getPosition("Airtime"));
        // The default "Airtime" entry is set before this listener is attached. Each later
        // selection rearranges the form through activateRelevantViews.
        redeemSelectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View itemView,
					int pos, long id) {
				
				String selectedRedeemType = parent.getItemAtPosition(pos).toString();
				activateRelevantViews(selectedRedeemType);
				
			}

			public void onNothingSelected(AdapterView<?> parent) {
				
			}});
        
        airtimeCellNetworkSpinner = (Spinner) view.findViewById(R.id.airtimeCellSpinner);
        // The network list holds display names. getCellNetworkCode maps a name back to its code,
        // both here and in getRedeemInfo.
        ArrayList<String> cellularNetworksArray = ((Refer2EarnApplication) getActivity().getApplicationContext()).cellNetworkRecordTable.getCellNetworks();
		
		ArrayAdapter<String> cellDataAdapter = new ArrayAdapter<String>(
				getActivity(),
				android.R.layout.simple_spinner_item, cellularNetworksArray);
		// Change the default layout
		cellDataAdapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	
		// display the content of the spinner control
		airtimeCellNetworkSpinner.setAdapter(cellDataAdapter);
		
		airtimeCellNetworkSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View itemView,
					int pos, long id) {
				
				String networkName = parent.getItemAtPosition(pos).toString();
				
				// The voucher list is cleared and refilled in the existing adapter, not in a new
				// one, so airtimeAmountSpinner stays bound to it. notifyDataSetChanged then
				// redraws the amounts for the new network.
				airtimeAdapter.clear();					
				for (String vouch : getAirtimeVouchersAssociatedWithCellNetwork(networkName)) {
					airtimeAdapter.add(vouch);
				}
				airtimeAdapter.notifyDataSetChanged();
					
			}

			public void onNothingSelected(AdapterView<?> parent) {
				
			}});
        
        airtimeAmountSpinner = (Spinner) view.findViewById(R.id.amountSpinner);
		
		// After setAdapter, a non-empty adapter has its first item selected. val is null only when
		// the network list is empty, and then no voucher adapter is built.
		Object val = airtimeCellNetworkSpinner.getSelectedItem();
		
		if (val != null) {
			ArrayList<String> airtimeArray = getAirtimeVouchersAssociatedWithCellNetwork(val.toString());
			
			airtimeAdapter = new ArrayAdapter<String>(
					getActivity(),
					android.R.layout.simple_spinner_item, airtimeArray);
			// Change the default layout
			airtimeAdapter
			.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
			// display the content of the spinner control
			airtimeAmountSpinner.setAdapter(airtimeAdapter);
		}
        
        municipalitySpinner = (Spinner) view.findViewById(R.id.electricitySpinner);
        
        // Municipality display names. getRedeemInfo turns the chosen one into a code through
        // getMunicipalityCode.
        ArrayList<String> electricityArray = ((Refer2EarnApplication) getActivity().getApplicationContext()).electricityCodeRecordTable.getMunicipalities();
        
        ArrayAdapter<String> electricityAdapter = new ArrayAdapter<String>(
        		getActivity(),
                android.R.layout.simple_spinner_item, electricityArray);
		electricityAdapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	
		// display the content of the spinner control
		municipalitySpinner.setAdapter(electricityAdapter);
		
		balanceTextView = (TextView) view.findViewById(R.id.balanceTextView);
		// Tapping the balance text opens StatementActivity.
		balanceTextView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				startActivity(new Intent(getActivity()
						.getApplicationContext(),
						StatementActivity.class));
								
			}});
		// Second balance line. BalanceDownloadTask fills it with the cash withdrawal limit or a
		// notice, and clears it on an error.
		balanceTextView1 = (TextView) view.findViewById(R.id.balanceTextView1);
		
        progBar = (ProgressBar) view.findViewById(R.id.redeemProgressBar);
        
        eWalletRadio = (RadioButton) view.findViewById(R.id.eWalletRadio);
        redeemCashViaTextView = (TextView) view.findViewById(R.id.redeemCashViaTextView);
        cashRadioGroup = (RadioGroup) view.findViewById(R.id.cashRadioGroup);
        // Only the Cash type shows this group, so this listener is the step that reveals the cash
        // inputs after activateRelevantViews has hidden them.
        cashRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
        	// Shows the cash fields once the e-wallet or account option has been chosen
               public void onCheckedChanged(RadioGroup group, int checkedId) {
            	    // we populate the edit text views
            	    amountTextView.setVisibility(View.VISIBLE);
            	    // Cash amounts are typed in whole rand into this field. redeemButClick
            	    // multiplies them by 100.
            	    amountEditTextView.setVisibility(View.VISIBLE);
            	    // populate available text views
            	    
            	    firstNameTextView.setVisibility(View.VISIBLE);
            	    lastNameTextView.setVisibility(View.VISIBLE);
            	    mobileNumberTextView.setVisibility(View.VISIBLE);
            	    
					
					firstNameEditText.setVisibility(View.VISIBLE);
					lastNameEditText.setVisibility(View.VISIBLE);
					mobileNumberEditText.setVisibility(View.VISIBLE);
            	    
            	    fsIdPassportTextView.setVisibility(View.VISIBLE);
            	    fsIdnumberEditText.setVisibility(View.VISIBLE);
            	    fsIdNumberTextView.setVisibility(View.VISIBLE);
            	    
            	    // For Cash, activateRelevantViews hides the button, so it reappears only after
            	    // an e-wallet or account choice.
            	    redeemButton.setVisibility(View.VISIBLE);
            	    
            	    // Any checked id other than the e-wallet radio counts as an account transfer.
            	    // getRedeemInfo applies the same split through eWalletRadio.isChecked().
            	    if (checkedId == R.id.eWalletRadio) {
            	    	
            	    	setBankFieldsVisibility(View.GONE);
            	    }
            	    else {
            	    	// populate available text views
            	    	
            	        setBankFieldsVisibility(View.VISIBLE);
            	    }
            			    
				    // The amount field is the first input the user needs after choosing how to
				    // receive cash.
				    amountEditTextView.requestFocus();
            	   
            	    	
               }
         });
        
		
	   return view;
		
	}
	
	/**
	 * Takes a network display name, looks up its code, then returns the voucher amounts stored for
	 * that code. Both tables are held by the application object.
	 */
	private ArrayList<String> getAirtimeVouchersAssociatedWithCellNetwork(String networkName) {
		
		String netCode = ((Refer2EarnApplication) getActivity().getApplicationContext()).cellNetworkRecordTable.getCellNetworkCode(networkName);		
		return ((Refer2EarnApplication) getActivity().getApplicationContext()).airtimeVoucherRecordTable.getAirtimeVouchersAsPerNetwork(netCode);
	}
	
	/**
	 * Switches the form between its three layouts. "Electricity" is matched ignoring case, while
	 * "Airtime" and "Cash" must match exactly. A null or empty name changes nothing. Any other
	 * name only hides the electricity views and the logo bar.
	 */
	private void activateRelevantViews(String selectedRedeemType) {
		
		if (selectedRedeemType != null && selectedRedeemType.length() > 0) {
			if (selectedRedeemType.equalsIgnoreCase("Electricity")) {
				amountTextView.setVisibility(View.VISIBLE);
				amountEditTextView.setVisibility(View.VISIBLE);
				// The amount and meter fields are cleared on each switch to electricity, so a
				// value typed for cash does not carry over.
				amountEditTextView.setText("");
				amountEditTextView.requestFocus();
				meterTextView.setVisibility(View.VISIBLE);
				meterEditTextView.setVisibility(View.VISIBLE);;
				meterEditTextView.setText("");
				elecTextView.setVisibility(View.VISIBLE);
				municipalitySpinner.setVisibility(View.VISIBLE);
				airtimeCellNetworkSpinner.setVisibility(View.GONE);
				cellnetworkTextView.setVisibility(View.GONE);
				airtimeAmountSpinner.setVisibility(View.GONE);
				amountSelectTextView.setVisibility(View.GONE);
				
				// Cash and bank inputs are hidden so that only the amount, meter, municipality and
				// ID inputs show for electricity.
				bankNameSpinner.setVisibility(View.GONE);
				bankAccTypeSpinner.setVisibility(View.GONE);
				firstNameTextView.setVisibility(View.GONE);
			    lastNameTextView.setVisibility(View.GONE);
			    mobileNumberTextView.setVisibility(View.GONE);
				bankNameTextView.setVisibility(View.GONE);
				bankAccNoTextView.setVisibility(View.GONE);
			    bankAccTypeTextView.setVisibility(View.GONE);
			    
				firstNameEditText.setVisibility(View.GONE);
				lastNameEditText.setVisibility(View.GONE);
				mobileNumberEditText.setVisibility(View.GONE);
				bankAccNoEditText.setVisibility(View.GONE);
				
				// The radio group is hidden, but its checked state is kept. Returning to Cash
				// shows the earlier choice still checked, although the cash inputs start hidden.
				cashRadioGroup.setVisibility(View.GONE);
		        redeemCashViaTextView.setVisibility(View.GONE);
		        
		        logoBar.setVisibility(View.GONE);
			    redeemButton.setVisibility(View.VISIBLE);
			    cashOnusTextView.setVisibility(View.GONE);
			    electricityOnusTextView.setVisibility(View.VISIBLE);
			    airtimeOnusTextView.setVisibility(View.GONE);
			    // The ID or passport inputs show for electricity and airtime; the Cash branch
			    // hides them.
			    fsIdPassportTextView.setVisibility(View.VISIBLE);
			    fsIdnumberEditText.setVisibility(View.VISIBLE);
			    fsIdNumberTextView.setVisibility(View.VISIBLE);
			    
							
			} else {
				// Shared by airtime and cash: the electricity inputs and the logo bar are hidden
				// before the type-specific branch below.
				meterTextView.setVisibility(View.GONE);
				meterEditTextView.setVisibility(View.GONE);
				elecTextView.setVisibility(View.GONE);
				municipalitySpinner.setVisibility(View.GONE);
				logoBar.setVisibility(View.GONE);
				if (selectedRedeemType.equals("Airtime")) {
					// Airtime uses the two spinners for its amount, so the free-text amount field
					// is hidden.
					amountTextView.setVisibility(View.GONE);
					amountEditTextView.setVisibility(View.GONE);
					
					bankNameSpinner.setVisibility(View.GONE);
					bankAccTypeSpinner.setVisibility(View.GONE);
					firstNameTextView.setVisibility(View.GONE);
				    lastNameTextView.setVisibility(View.GONE);
				    mobileNumberTextView.setVisibility(View.GONE);
					bankNameTextView.setVisibility(View.GONE);
					bankAccNoTextView.setVisibility(View.GONE);
				    bankAccTypeTextView.setVisibility(View.GONE);
				    
					firstNameEditText.setVisibility(View.GONE);
					lastNameEditText.setVisibility(View.GONE);
					mobileNumberEditText.setVisibility(View.GONE);
					bankAccNoEditText.setVisibility(View.GONE);
					
					redeemCashViaTextView.setVisibility(View.GONE);
					cashRadioGroup.setVisibility(View.GONE);
					
					airtimeCellNetworkSpinner.setVisibility(View.VISIBLE);
					cellnetworkTextView.setVisibility(View.VISIBLE);
					airtimeAmountSpinner.setVisibility(View.VISIBLE);
					amountSelectTextView.setVisibility(View.VISIBLE);
					cashOnusTextView.setVisibility(View.GONE);
				    electricityOnusTextView.setVisibility(View.GONE);
				    airtimeOnusTextView.setVisibility(View.VISIBLE);
					fsIdPassportTextView.setVisibility(View.VISIBLE);
				    fsIdNumberTextView.setVisibility(View.VISIBLE);
				    fsIdnumberEditText.setVisibility(View.VISIBLE);
				    redeemButton.setVisibility(View.VISIBLE);
					
				}
				// A separate if, not an else-if. Only one of the two names can match, so at most
				// one branch runs.
				if (selectedRedeemType.equals("Cash")) {
					cashRadioGroup.setVisibility(View.VISIBLE);
			        redeemCashViaTextView.setVisibility(View.VISIBLE);
			        // The logo bar is shown only for Cash.
			        logoBar.setVisibility(View.VISIBLE);
			        
			        // Bank inputs stay hidden until the radio group listener sees a choice.
			        setBankFieldsVisibility(View.GONE);
			        
					// Cash inputs are cleared each time Cash is picked, so earlier entries are not
					// submitted again by mistake.
					amountEditTextView.setText("");
					//we clear fields. Do not auto show them until the e-wallet/account selection button has been pressed
					
					firstNameEditText.setText("");
					lastNameEditText.setText("");
					mobileNumberEditText.setText("");
			        			        
					airtimeCellNetworkSpinner.setVisibility(View.GONE);
					cellnetworkTextView.setVisibility(View.GONE);
					airtimeAmountSpinner.setVisibility(View.GONE);
					amountSelectTextView.setVisibility(View.GONE);
					
					amountTextView.setVisibility(View.GONE);
					amountEditTextView.setVisibility(View.GONE);
					
					// Hidden until a radio choice is made, so a cash redeem cannot start without a
					// payout method.
					redeemButton.setVisibility(View.GONE);
					// Resets the account type to "Cheque". ArrayAdapter.getPosition gives -1 when
					// the entry is not in the resource array.
					bankAccTypeSpinner.setSelection(bankAccAdapter.getPosition("Cheque"));
					
					cashOnusTextView.setVisibility(View.VISIBLE);
				    electricityOnusTextView.setVisibility(View.GONE);
				    airtimeOnusTextView.setVisibility(View.GONE);
				    fsIdNumberTextView.setVisibility(View.GONE);
					fsIdPassportTextView.setVisibility(View.GONE);
				    fsIdnumberEditText.setVisibility(View.GONE);
				    
				   			        
				 }
			}
			
		}
		
	}
	
	/**
	 * Shows or hides the bank label, spinner and account number views together. The radio group
	 * listener uses it to show them for an account transfer and hide them for the e-wallet.
	 */
	private void setBankFieldsVisibility(int visibility) {
		bankAccTypeTextView.setVisibility(visibility);
		bankAccTypeSpinner.setVisibility(visibility);
		bankNameTextView.setVisibility(visibility);
		bankNameSpinner.setVisibility(visibility);
		bankAccNoTextView.setVisibility(visibility);
		bankAccNoEditText.setVisibility(visibility);
	}	
	
	/**
	 * Runs the checks in a fixed order: required inputs are present, then the per-type limits
	 * against balBean and limitTable, then connectivity, and last a confirmation dialog. The first
	 * failure shows an error dialog and returns, so only one problem is reported at a time. The
	 * three type blocks are separate ifs, but a bean has one type code, so only one block runs.
	 */
	private void redeemButClick () {
	
		// we first check if the edit text boxes are OK
		// if not we inform the person that they have to be corrected 

		RedeemBean rb = getRedeemInfo();		
		// Empty when every required input is present. Otherwise it holds one bullet line per
		// missing item, and these lines go into the error text.
		String validatedString = validateInputs(rb);
		
		if (validatedString.length() > 0) {
			ErrorAlertDialog errorAlertDialog = new ErrorAlertDialog(
					getActivity());
			errorAlertDialog
					.showErrorDialog(
							"Entry Error",
							"Please note - you need to enter valid:\n\n"
									+ validatedString
									+ "Redeeming your rewards will not continue until you have done so."
									);
			
		} else {
			// Each type block appends its summary lines here. The builder becomes the message of
			// the confirmation dialog.
			StringBuilder msg = new StringBuilder("Is the data correct?:");
			if (rb.getRedeemType().equalsIgnoreCase("AIRT")) {
				
				// airtime
				
				int maxAllowedToSpendInADay = Integer.parseInt(((Refer2EarnApplication) getActivity().getApplicationContext()).limitTable.getMaxAirtimePurchaseAmount());
				
				// Rejects the request before any amount is read once the day's airtime total has
				// reached the limit. For example, a limit of 10000 with 10000 spent leaves 0,
				// which is blocked.
				if ((maxAllowedToSpendInADay - balBean.getAmountSpentOnAirtimeToday()) <= 0) {
					ErrorAlertDialog errorAlertDialog = new ErrorAlertDialog(
							getActivity());
					errorAlertDialog
							.showErrorDialog(
									"Airtime Redeem Error",
									"You cannot redeem any more airtime today.\n\nYou have reached your maximum daily limit.");
					return;
				}
										
				double tmpBuffer = 0.0;
				
				try {
					// The value is parsed from the voucher spinner's display text. The RedeemBean
					// holds the voucher code from getRedeemInfo instead.
					tmpBuffer = Double.parseDouble(airtimeAmountSpinner
						.getSelectedItem().toString());
				} catch  (NumberFormatException e) {
					ErrorAlertDialog errorAlertDialog = new ErrorAlertDialog(
							getActivity());
					errorAlertDialog
							.showErrorDialog(
									"Airtime Redeem Error",
									"The airtime amount selected is invalid.\n\nPlease enter a valid airtime amount.");
					return;
				}
				
				// Converts rand to cents by truncation. For example, a voucher shown as 29.50
				// becomes 2950.
				int redeemAmount = (int) (tmpBuffer * 100.0);
				
				// The voucher must fit within the total balance.
				if ((balBean.getBalance() - redeemAmount) < 0) {
					ErrorAlertDialog errorAlertDialog = new ErrorAlertDialog(
							getActivity());
					errorAlertDialog
							.showErrorDialog(
									"Airtime Amount Error",
									"You cannot redeem an airtime voucher for more than you have available. Select a lower denomination..");
					return;										
				}

				// For example, a limit of 10000 with 8000 spent and a 2950 voucher gives 10000 -
				// 10950 = -950, which is blocked. val is then 2000, shown as "R20.00".
				if ((maxAllowedToSpendInADay - (balBean.getAmountSpentOnAirtimeToday() + redeemAmount)) < 0) {
					int val = (maxAllowedToSpendInADay - balBean.getAmountSpentOnAirtimeToday());
					ErrorAlertDialog errorAlertDialog = new ErrorAlertDialog(
							getActivity());
					errorAlertDialog
							.showErrorDialog(
									"Airtime Amount Error",
									"You have selected a voucher that will take you past your"
									+ " daily maximum airtime redeem limit."
									+ "\n\nYou may spend up to: R" +   val/100 + "." + String.format("%02d", (val) % 100)
									+ "\n\nSelect a lower denomination..");
					return;										
				}
				
				msg.append("\nCashing out by Airtime.");
				msg.append("\nValue: R" + redeemAmount/100+ "." + String.format("%02d",(redeemAmount) % 100));
				msg.append("\nNetwork: " + rb.getCellNetwork());
				msg.append("\nID no: " + rb.getIdPassportNum());
				
			} 
			if (rb.getRedeemType().equalsIgnoreCase("ELEC")) {
				// electricity
				
				
				int maxElecAllowedToSpendInADay = Integer.parseInt(((Refer2EarnApplication) getActivity().getApplicationContext()).limitTable.getMaxElectricityPurchaseAmount());
				
				// The same day-limit test as for airtime, written as spent >= limit.
				if (balBean.getAmountSpentOnElecToday() >= maxElecAllowedToSpendInADay ) {
					ErrorAlertDialog errorAlertDialog = new ErrorAlertDialog(
							getActivity());
					errorAlertDialog
							.showErrorDialog(
									"Electricity Redeem Error",
									"You cannot redeem any more electricity today.\n\nYou have reached your maximum daily limit.");
					return;
				}
				
				int redeemAmount;
								
				// check to see if electricity amount is correct
				if (rb.getRedeemAmount() == null || rb.getRedeemAmount().length() < 2) {
					ErrorAlertDialog errorAlertDialog = new ErrorAlertDialog(
							getActivity());
					errorAlertDialog
							.showErrorDialog(
									"Electricity Amount Error",
									"The amount entered for electricity is invalid.\n\nPlease enter a valid amount.");
					return;
				} else {
					
					int tmpBuffer = 0;
					
					// let's first check 
					try {
						tmpBuffer = Integer.parseInt(rb.getRedeemAmount());
					} catch  (NumberFormatException e) {
						ErrorAlertDialog errorAlertDialog = new ErrorAlertDialog(
								getActivity());
						errorAlertDialog
								.showErrorDialog(
										"Electricity Amount Error",
										"The amount entered for electricity is invalid.\n\nPlease enter a valid amount.");
						return;
					}
					
					// Whole rand to cents. For example, "50" becomes 5000.
					redeemAmount = tmpBuffer * 100;
					
					int minElecamount = Integer.parseInt(((Refer2EarnApplication) getActivity().getApplicationContext()).limitTable.getMinElectricityPurchaseAmount());
										
					// The minimum comes from limitTable in cents. The error text shows it as rand
					// and cents, so 2000 shows as "R20.00".
					if (redeemAmount < minElecamount) {
						ErrorAlertDialog errorAlertDialog = new ErrorAlertDialog(
								getActivity());
						errorAlertDialog
								.showErrorDialog(
										"Electricity Amount Error",
										"You cannot redeem an electricity voucher for such a low value.\n\nPlease enter an amount equal to or greater than R" + minElecamount/100 + "." + String.format("%02d", (minElecamount) % 100));
								return;
					}
					// The amount may not exceed the total balance.
					if ((balBean.getBalance() - redeemAmount) < 0) {
						ErrorAlertDialog errorAlertDialog = new ErrorAlertDialog(
								getActivity());
						errorAlertDialog
								.showErrorDialog(
										"Electricity Amount Error",
										"You cannot redeem an electricity voucher for more than you have available.\n\nPlease enter a valid amount.");
						return;
					}
					// For example, a limit of 50000 with 45000 spent and 10000 requested gives
					// -5000, which is blocked. The message then shows "R50.00" as the amount left.
					if ((maxElecAllowedToSpendInADay - (balBean.getAmountSpentOnElecToday() + redeemAmount)) < 0) {
						int val = (maxElecAllowedToSpendInADay - balBean.getAmountSpentOnElecToday());
						ErrorAlertDialog errorAlertDialog = new ErrorAlertDialog(
								getActivity());
						errorAlertDialog
								.showErrorDialog(
										"Electricity Amount Error",
										"You have selected an electricity amount that will take you past your"
										+ " daily maximum electricity redeem limit."
										+ "\n\nYou may spend up to: R" +  val/100 + "." + String.format("%02d", (val) % 100)
										+ "\n\nEnter a lower value..");
						return;
					}
					
				}
				// check to see if the meter number is OK
				if (rb.getMeterNo() == null || rb.getMeterNo().length() < 5 || rb.getMeterNo().length() > 11) {
					ErrorAlertDialog errorAlertDialog = new ErrorAlertDialog(
							getActivity());
					errorAlertDialog
							.showErrorDialog(
									"Electricity Meter Error",
									"The meter number entered is invalid.\n\nPlease enter a valid meter number that is at least 5 character long, but not more than 11.");
					return;
				}
								
				// we good. Build the stringbuilder
								
				msg.append("\nCashing out by Electricity.");
				msg.append("\nMeter No: " + rb.getMeterNo());
				msg.append("\nMunicipality: " + rb.getMunicipality());
				msg.append("\nAmount: R" + redeemAmount/100+ "." + String.format("%02d",(redeemAmount) % 100));
				msg.append("\nID no: " + rb.getIdPassportNum());
				
			} 
			// Cash checks fall into two groups: the e-wallet and account paths each have their own
			// daily count, monthly count and min/max amount, and then both paths share the cash
			// and balance checks.
			if (rb.getRedeemType().equalsIgnoreCase("CASH")) {
				// cash
				
				// check to see if the redeem amount is correct
				if (rb.getRedeemAmount() == null || rb.getRedeemAmount().length() < 2) {
					ErrorAlertDialog errorAlertDialog = new ErrorAlertDialog(
							getActivity());
					errorAlertDialog
							.showErrorDialog(
									"Redeem Amount Error",
									"The amount entered is invalid.\n\nPlease enter a valid redeem amount."
									);
					
					return;
				} else {
				
					int tmpBuffer = 0;
					
					// let's first check 
					try {
						tmpBuffer = Integer.parseInt(rb.getRedeemAmount());
					} catch  (NumberFormatException e) {
						ErrorAlertDialog errorAlertDialog = new ErrorAlertDialog(
								getActivity());
						errorAlertDialog
								.showErrorDialog(
										"Redeem Amount  Error",
										"The amount entered is invalid.\n\nPlease enter a valid redeem amount.");
						return;
					}
					
					int redeemAmount = tmpBuffer * 100;
					
					// "intAcc" is set by getRedeemInfo whenever the e-wallet radio is not checked.
					if (rb.getRedeemCashVia().equalsIgnoreCase("intAcc")) {
						// we check if we can still transfer money in a day
						
						if (balBean.getNumOfCashXFRToday() <= 0) {
							ErrorAlertDialog errorAlertDialog = new ErrorAlertDialog(
									getActivity());
							errorAlertDialog
									.showErrorDialog(
											"Cash transfer Error",
											"You have exceeded the maximum number of cash transfers allowed in a day.\n\nPlease try again tomorrow.");							
							return;
						}
									
						// we check if we can still transfer money in a month
						
							if (balBean.getTransferCount() <= 0) {
							ErrorAlertDialog errorAlertDialog = new ErrorAlertDialog(
									getActivity());
							errorAlertDialog
									.showErrorDialog(
											"Cash transfer Error",
											"You have exceeded the maximum number of cash transfers allowed in a month.\n\nPlease try again next month.");							
							return;
						}
									
						// check if the amount they enter is not more than the maximum
						// allowable transfer amount
						
						if ( Integer.parseInt(((Refer2EarnApplication) getActivity().getApplicationContext()).limitTable.getMaxCashTransfer()) 
								- (balBean.getTransactionFee() + redeemAmount) < 0) {
							ErrorAlertDialog errorAlertDialog = new ErrorAlertDialog(
									getActivity());
							errorAlertDialog
									.showErrorDialog(
											"Redeem Amount  Error",
											"You cannot redeem more than the maximum allowable transfer amount.");							
							return;
						}
						
						// check to see if the amount they enter is not less than the minimum
						// transfer amount
						
						if (Integer.parseInt(((Refer2EarnApplication) getActivity().getApplicationContext()).limitTable.getMinCashTransfer()) 
								- (balBean.getTransactionFee() + redeemAmount) > 0) {
							ErrorAlertDialog errorAlertDialog = new ErrorAlertDialog(
									getActivity());
							errorAlertDialog
									.showErrorDialog(
											"Redeem Amount  Error",
											"You cannot redeem less than the minimum transfer amount.");							
							return;
						}
					} else {
					
						// we check if we can still withdraw cash money in a day
						
						if (balBean.getNumOfCashWDToday() <= 0) {
							ErrorAlertDialog errorAlertDialog = new ErrorAlertDialog(
									getActivity());
							errorAlertDialog
									.showErrorDialog(
											"Cash withdrawal Error",
											"You have exceeded the maximum number of cash withdrawals allowed in a day.\n\nPlease try again tomorrow.");							
							return;
						}
						// we check if we can still withdraw cash money in a month
						
						if (balBean.getWithdrawalCount() <= 0) {
						ErrorAlertDialog errorAlertDialog = new ErrorAlertDialog(
								getActivity());
						errorAlertDialog
								.showErrorDialog(
										"Cash withdrawal Error",
										"You have exceeded the maximum number of cash withdrawals allowed in a month.\n\nPlease try again next month.");							
						return;
					}
										
						// check if the amount they enter is not more than the maximum
						// withdrawable amount
						
						if ( Integer.parseInt(((Refer2EarnApplication) getActivity().getApplicationContext()).limitTable.getMaxCashWithdrawal()) 
								- (balBean.getTransactionFee() + redeemAmount) < 0) {
							ErrorAlertDialog errorAlertDialog = new ErrorAlertDialog(
									getActivity());
							errorAlertDialog
									.showErrorDialog(
											"Redeem Amount  Error",
											"You cannot redeem more than the maximum allowable withdrawable amount.");							
							return;
						}
						
						
						// check to see if the amount they enter is not less than the mimimum
						// allowable withdrawal amount, taking the transfer cost into account
						
						if (Integer.parseInt(((Refer2EarnApplication) getActivity().getApplicationContext()).limitTable.getMinCashWithdrawal()) 
								- (balBean.getTransactionFee() + redeemAmount) > 0) {
							ErrorAlertDialog errorAlertDialog = new ErrorAlertDialog(
									getActivity());
							errorAlertDialog
									.showErrorDialog(
											"Redeem Amount  Error",
											"You cannot redeem less than the mimimum allowable withdrawable amount.");							
							return;
						}
					}
					
					// check and compare the amount they enter to the available cash amount you have
						if (balBean.getCash() - (balBean.getTransactionFee() + redeemAmount) < 0) {
						ErrorAlertDialog errorAlertDialog = new ErrorAlertDialog(
								getActivity());
						errorAlertDialog
								.showErrorDialog(
										"Redeem Amount  Error",
										"You cannot redeem more than the maximum cash value, which includes the transaction fee of R"
										+ balBean.getTransactionFee()/100 + "." + String.format("%02d", (balBean.getTransactionFee()) % 100));							
						return;
					}
					
					// Checked against the total balance, without the fee.
					if (balBean.getBalance() - redeemAmount < 0) {
						ErrorAlertDialog errorAlertDialog = new ErrorAlertDialog(
								getActivity());
						errorAlertDialog
								.showErrorDialog(
										"Redeem Amount  Error",
									"You cannot redeem for more than you have available");										
						return;
					}
			
					// Only the transfer path lists the bank details. The e-wallet summary line
					// names the ATM payout.
					if (rb.getRedeemCashVia().equalsIgnoreCase("intAcc")) {
						msg.append("\nInter account transfer.");
							// bank transfer
						msg.append("\nBank Name: " + rb.getBankName());
						msg.append("\nAccount No: " + rb.getAccountNo());
						msg.append("\nAccount Type: " + rb.getAccountType());
					} else {
						msg.append("\nATM withdrawal FNB.");
						
						// payout at ATM using the e-wallet
						
					}
					msg.append("\nFirst Name: " + rb.getFirstName());
					msg.append("\nLast Name: " + rb.getLastName());
					msg.append("\nCell No: " + rb.getCellNo());
					msg.append("\nAmount: R" + redeemAmount/100+ "." + String.format("%02d",(redeemAmount) % 100));
					msg.append("\nID no: " + rb.getIdPassportNum());
				}
				
			} 
			
			// we check again if the app is online - might be the case that the person was offline during the
			// onCreate
			 	 					 	 			
			if (!((Refer2EarnApplication) getActivity().getApplicationContext()).isOnline()) {
				notOnlineMessage();
			} else {
				// A No cancels with no other effect. A Yes starts the server-side check of
				// required details before any upload.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle(
						getResources().getString(R.string.submitTitle));
				builder.setMessage(msg);
				builder.setCancelable(true);
				builder.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									int id) {
								
								// rb is captured by this listener, so it is the bean validated
								// above that is sent on.
								new HasRequiredInfoCheckTask().execute(rb);		
																
							}
						}).setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									int id) {
								dialog.cancel();
							}
						});
				AlertDialog submitAlert = builder.create();
				submitAlert.show();
			}

		}
	}
	/**
	 * Shows the no-network dialog. Yes opens the device's wireless settings and No closes the
	 * dialog. Both onActivityCreated and redeemButClick use it.
	 */
	private void notOnlineMessage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		builder.setTitle(getResources().getString(R.string.noNetworkError));
		builder.setMessage(getResources().getString(R.string.noNetworkMsg));
		builder.setCancelable(true);
		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							int id) {
						// we call the network options on the device
						startActivity(new Intent(
								android.provider.Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
    
	/**
	 * Checks only that the required inputs are present and, for ID and cell number, well formed.
	 * Amount ranges and limits are left to redeemButClick. It returns "" when nothing is missing.
	 * A type that matches none of the three codes is checked for the ID alone.
	 */
	private String validateInputs(RedeemBean rIB) {
		
		StringBuilder sb = new StringBuilder();
		
		String bullet = "\t- ";
		
		// A non-empty ID or passport number must be from 6 to 13 characters, inclusive, so a
		// 13-digit ID passes. An empty value gets its own bullet.
		if ((rIB.getIdPassportNum() != null && !rIB.getIdPassportNum().equals(""))) {
			if (rIB.getIdPassportNum().length() < 6 || rIB.getIdPassportNum().length() > 13) {					
				sb.append(bullet + "Valid passport or ID number.\n\n");
			}
		} else {
			sb.append(bullet + "SA ID or passport number.\n\n");
		}
		
		if (rIB.getRedeemType().equalsIgnoreCase("AIRT")) {
			// For airtime the redeem amount is the voucher code from getRedeemInfo. It is empty
			// when the network code or the voucher lookup came back empty.
			if (rIB.getRedeemAmount() == null || rIB.getRedeemAmount().equals("") ) {
				sb.append(bullet + "Voucher amount.\n\n");
			}
			if (rIB.getCellNetwork() == null || rIB.getCellNetwork().equals("")) {
				sb.append(bullet + "Cell network.\n\n");
			}
			return sb.toString();
			
		} else if (rIB.getRedeemType().equalsIgnoreCase("ELEC")) {
			if (rIB.getRedeemAmount() == null || rIB.getRedeemAmount().equals("") ) {
				sb.append(bullet + "Electricity amount.\n\n");
			}
			if (rIB.getMeterNo() == null || rIB.getMeterNo().equals("") ) {
				sb.append(bullet + "Meter number.\n\n");
			}
			if (rIB.getMunicipality() == null || rIB.getMunicipality().equals("")) {
				sb.append(bullet + "Municipality.\n\n");
			}
			
			return sb.toString();
			
		} else if (rIB.getRedeemType().equalsIgnoreCase("CASH")) {
			if (rIB.getRedeemAmount() == null || rIB.getRedeemAmount().equals("") ) {
				sb.append(bullet + "Cash amount.\n\n");
			}
			if (rIB.getFirstName() == null || rIB.getFirstName().equals("") ) {
				sb.append(bullet + "First name.\n\n");
			}
			
			if (rIB.getLastName() == null || rIB.getLastName().equals("") ) {
				sb.append(bullet + "Last name (Surname).\n\n");
			}
			
			if ((rIB.getCellNo() != null && !rIB.getCellNo().equals(""))) {
				// stripNumber returns "0" for any number it cannot normalise, so that value marks
				// the cell number as invalid.
				if (stripNumber(rIB.getCellNo()).equals("0") ) {					
					sb.append(bullet + "Valid 10 digit cell number.\n\n");
				}
			} else {
				sb.append(bullet + "Cell number.\n\n");
			}
			
			// Bank details are required only for an account transfer. getRedeemInfo always sets a
			// payout method for Cash, so the null test skips the bank checks only for beans built
			// elsewhere.
			if (rIB.getRedeemCashVia() != null && !rIB.getRedeemCashVia().equals("ewallet")) {
				if (rIB.getAccountType() == null || rIB.getAccountType().equals("") ) {
					sb.append(bullet + "Account type.\n\n");
				}
				if (rIB.getAccountNo() == null || rIB.getAccountNo().equals("") ) {
					sb.append(bullet + "Account number.\n\n");
				}
			
				if (rIB.getBankName() == null || rIB.getBankName().equals("") ) {
					sb.append(bullet + "Bank name.\n\n");
				}
			}
			
			return sb.toString();
			
		}
		
		return sb.toString();
		
	}
		
	// strips number and condition it for "0" prefixed 10 digit numbers;
	// returns "0" when the number is not valid
	private String stripNumber(String phoneNum) {
		// Keeps only the digits, so spaces, dashes and a leading "+" are dropped.
		StringBuilder cleanNumber = new StringBuilder();
		for (int i=0; i< phoneNum.length();i++) {
			char ch = phoneNum.charAt(i);
			if (Character.isDigit(ch)) {
				cleanNumber.append(ch);
			}
		}
		
		// too few digits to be a valid number
		if (cleanNumber.length() < 3) return "0";
		
		// A leading "27" is replaced by a single "0". For example, "+27 82 123 4567" gives digits
		// 27821234567, which becomes 0821234567, ten digits, and is returned. At least three
		// digits remain before this step, so two remain after it and charAt(1) below is always in
		// range.
		if (cleanNumber.substring(0, 2).equals("27")) {
			// convert to a 0
			cleanNumber.replace(0, 2, "0");
		}
				
		// A second digit of zero is rejected, as is any length other than ten. "0821234567"
		// passes; "0021234567" and "082123456" both return "0".
		if ((cleanNumber.charAt(0) == '0') && (cleanNumber.charAt(1) != '0')) {
			// is a 10 number
			if (cleanNumber.length() != 10) return "0";
			else return cleanNumber.toString();				
		}
		return "0";
	}
		 
	/**
	 * Copies the form into a new RedeemBean and turns display names into the codes the server
	 * gets. Only the fields of the selected type are filled; the others keep the bean's defaults.
	 */
	private RedeemBean getRedeemInfo() {
		RedeemBean rb = new RedeemBean();
		
		// Spinner display name to type code, through RedeemCode. All later branches compare
		// against that code.
		rb.setRedeemType(RedeemCode.getValue(redeemSelectionSpinner
				.getSelectedItem().toString()));
		rb.setIdPassportNum(fsIdnumberEditText.getText().toString().trim());
		
		if ((rb.getRedeemType()).equalsIgnoreCase("AIRT")) {
			
			String cellCode = "";
			String val = airtimeCellNetworkSpinner.getSelectedItem().toString();
			
			if (val != null && !val.equals("")) {
				// Network display name to network code. The code stays empty when nothing is
				// selected, and then no voucher lookup is made.
				cellCode = ((Refer2EarnApplication) getActivity().getApplicationContext()).cellNetworkRecordTable.getCellNetworkCode(val);
			}
			rb.setCellNetwork(cellCode);
			
			String amnt = "";
			
			if (!cellCode.equals("")) {
			
				val = airtimeAmountSpinner.getSelectedItem().toString();
				
				if (val != null && !val.equals("")) {
					// The stored amount is the voucher code for this network and amount, not the
					// rand value. RedeemUploadTask sends it as airAmount.
					amnt = ((Refer2EarnApplication) getActivity().getApplicationContext()).airtimeVoucherRecordTable.getAirtimeVouchersCode(cellCode,val);
				}
			}
			rb.setRedeemAmount(amnt);
			
		} else if ((rb.getRedeemType()).equalsIgnoreCase("ELEC")) {
			rb.setRedeemAmount(amountEditTextView.getText().toString().trim());
			rb.setMeterNo(meterEditTextView.getText().toString().trim());
			
			String muniCode = "";
			String val = municipalitySpinner.getSelectedItem().toString();
			
			if (val != null && !val.equals("")) {
				// Municipality display name to municipality code. The code goes out as elecMuni.
				muniCode = ((Refer2EarnApplication) getActivity().getApplicationContext()).electricityCodeRecordTable.getMunicipalityCode(val);				
			}
			rb.setMunicipality(muniCode);
			
		} else if ((rb.getRedeemType()).equalsIgnoreCase("CASH")) {
			rb.setRedeemAmount(amountEditTextView.getText().toString().trim());
			rb.setFirstName(firstNameEditText.getText().toString().trim());
			rb.setLastName(lastNameEditText.getText().toString().trim());
			rb.setCellNo(mobileNumberEditText.getText().toString().trim());
			// The e-wallet radio decides the payout method. Bank fields are read only for an
			// account transfer.
			if (eWalletRadio.isChecked()) {
				rb.setRedeemCashVia("ewallet");	
			} else {
				rb.setRedeemCashVia("intAcc");
				String accType = "";
				String val = bankAccTypeSpinner.getSelectedItem().toString();
				
				if (val != null && !val.equals("")) {
					accType = val;
				}
				
				rb.setAccountType(accType);
				
				rb.setAccountNo(bankAccNoEditText.getText().toString().trim());
				
				// accType is reused here to carry the bank name.
				accType = "";
				val = bankNameSpinner.getSelectedItem().toString();
				
				if (val != null && !val.equals("")) {
					accType = val;
				}
				
				rb.setBankName(accType);
									
			}
			
		}		
				
		return rb;
	}	
	
	/**
	 * Fetches the balance and daily counters once, stores them in balBean and updates the balance
	 * texts and the redeem button. Its progress bar is shown in onPreExecute and hidden in
	 * onPostExecute.
	 */
	class BalanceDownloadTask extends AsyncTask<Void, Void, BalanceBean> {

		private String _URL;

		public BalanceDownloadTask() {
			// The URL is resolved on the UI thread when the task is constructed, because getString
			// needs the fragment attached.
			this._URL = getString(R.string.mobiurl) + "?pro=bal";
		}

		protected void onPreExecute() {
			progBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected BalanceBean doInBackground(Void... params) {

			try {
				HttpPost post = new HttpPost(this._URL);
				post.setHeader("Content-type", "application/json");

				JSONObject json = new JSONObject();
				
				Encryption encryption = new Encryption();
	 			// A new key is made per request. The encrypted id goes out under "fsId" and the
	 			// key under "dtm" in the same body.
	 			String key = encryption.generateKey();
	 			
	 			String enc = encryption.encrypt(key,((Refer2EarnApplication) getActivity().getApplicationContext()).parameterTable.getFsId());
	 			
				json.put("fsId", enc);
				json.put("dtm", key);				

				StringEntity se = new StringEntity(json.toString());

				post.setEntity(se);

				HttpResponse response = Refer2EarnApplication.getHttpClient().execute(post);

				int statusCode = response.getStatusLine().getStatusCode();
				// A non-200 status only logs and frees the body. balBean keeps its previous value,
				// null on the first fetch, and onPostExecute then shows the network problem text.
				if (statusCode != HttpStatus.SC_OK) {
					System.out.println("HTTP Error("
							+ statusCode
							+ "): Failed balance download. Try again later");
					EntityUtils.consume(response.getEntity());
				} else {
					

					String evaluate = EntityUtils.toString(response.getEntity());

					if (null!=evaluate) {
						JSONObject jsonBalanceResponse = new JSONObject(evaluate);
						// The field is set directly from the background thread. onPostExecute
						// receives the same object as balanceInfo.
						balBean = processBalanceResponse(jsonBalanceResponse);
					}					
				}
			} catch (Exception e) { // MalformedURLException catched by
									// Exception
				balBean = new BalanceBean();
				balBean.setErr(NOT_OK);
				balBean.setMsg("Connecting to server timed out. Please try and redeem your rewards a little later");
			}
			return balBean;
		}

		protected void onPostExecute(BalanceBean balanceInfo) {
			// A fragment left or recreated while a task ran has no activity to show its reply on.
			// Each task's onPostExecute returns then.
			if (!isAdded()) return;
			progBar.setVisibility(View.GONE);
			if (null!=balanceInfo && balanceInfo.getErr() == OK) {
				// A negative balance is shown with its sign outside the digits. For example, -250
				// shows as "R-2.50", and redeeming stays disabled.
				if (balanceInfo.getBalance() < 0) {
					balanceTextView.setText("Your current balance is: R-"+ (-balanceInfo.getBalance())/100 + "." + String.format("%02d", (-balanceInfo.getBalance()) % 100));
					redeemButton.setEnabled(false);
				} else {
					redeemButton.setEnabled(true);
					
				  // we convey the money available for redeeming
					
				  if ( (balanceInfo.getCash() - balanceInfo.getTransactionFee())  < 
						  Integer.parseInt(((Refer2EarnApplication) getActivity().getApplicationContext()).limitTable.getMinCashWithdrawal())) {
					balanceTextView.setText("Your current balance is: R"+ balanceInfo.getBalance()/100 + "." + String.format("%02d", (balanceInfo.getBalance()) % 100));
					balanceTextView1.setText("Your cash available is below the minimum withdrawal amount. Your current cash value is R"+ balanceInfo.getCash()/100 + "." + String.format("%02d", (balanceInfo.getCash()) % 100));
				} else {
					if (balanceInfo.getTransactionFee() > 0) {		
						balanceTextView.setText("Your current balance is: R"+ balanceInfo.getBalance()/100 + "." + String.format("%02d", (balanceInfo.getBalance()) % 100));
						// For example, cash 15000 with a fee of 750 gives maxCash 14250, shown as
						// "R142.50".
						int maxCash = balanceInfo.getCash() - balanceInfo.getTransactionFee();
						balanceTextView1.setText("Your maximum cash withdrawal limit is: R"+ maxCash /100 + "." + String.format("%02d", maxCash % 100) + " - taking into account a transaction fee of R" + balanceInfo.getTransactionFee()/100 + "." + String.format("%02d", (balanceInfo.getTransactionFee()) % 100));
					} else {
						balanceTextView.setText("Your current balance is: R"+ balanceInfo.getBalance()/100 + "." + String.format("%02d", (balanceInfo.getBalance()) % 100));
						balanceTextView1.setText("Your maximum cash withdrawal limit is: R"+ balanceInfo.getCash() /100 + "." + String.format("%02d", balanceInfo.getCash() % 100) + ". Note however, there may be ATM fees charged when you withdraw your money.");
					}					
				  }	
			   }
			} else {
				// A failed reply shows the server's or the task's message in place of a balance,
				// and redeeming stays off.
				if (null!=balanceInfo) {
				  balanceTextView.setText(balanceInfo.getMsg());
				} else {
				  balanceTextView.setText("Network problem. Cannot retrieve your balance. Try again later.");
				}
				balanceTextView1.setText("");
				redeemButton.setEnabled(false);
			}
		}	
		
		/**
		 * Reads only the first entry of the "balance" array. If err is not a number, its parse is
		 * skipped and the bean keeps its default err. The balance fields are read only when err is
		 * OK; otherwise only "msg" is kept. A missing key stops parsing, is logged, and leaves a
		 * partly filled bean.
		 */
		private BalanceBean processBalanceResponse(JSONObject jsonresponse) {
			
			BalanceBean bb = new BalanceBean();
			try {
			   JSONArray jsonReply = jsonresponse.getJSONArray("balance");
			   JSONObject entry = jsonReply.getJSONObject(0);
			   try {
			      bb.setErr(Integer.parseInt(entry.getString("err")));
			   } catch (NumberFormatException nfe) {
			   }
			   if (bb.getErr() == OK) {
			      bb.setTransactionFee(entry.getInt("fee"));
			      bb.setWithdrawalCount(entry.getInt("wdLeft"));
			      bb.setTransferCount(entry.getInt("xferLeft"));
			      bb.setCash(entry.getInt("cash"));
				  bb.setBalance(entry.getInt("bal"));
				  bb.setAmountSpentOnAirtimeToday(entry.getInt("airamnt"));
				  bb.setAmountSpentOnElecToday(entry.getInt("elecamnt"));
				  bb.setNumOfCashWDToday(entry.getInt("wdstoday"));
				  bb.setNumOfCashXFRToday(entry.getInt("xfstoday"));
			   } else {
				   bb.setMsg(entry.getString("msg"));
			   }
			} catch (JSONException e) {
				Log.e("JSON EXCEPTION", e.getMessage());
			}					
			return bb;
		}
		
	}
		
	
	/**
	 * Asks the server whether the user's required details are on file, then chooses the upload
	 * task. It runs with no progress bar.
	 */
	class HasRequiredInfoCheckTask extends AsyncTask<RedeemBean, Void, String> {

		private String _URL;
		private RedeemBean rb = null;

		@Override
		protected String doInBackground(RedeemBean... params) {
			// Kept in a field because onPostExecute gets only the reply string and still needs the
			// bean for the upload.
			rb = params[0];
			
			Encryption encryption = new Encryption();
 			String key = encryption.generateKey();
 			
 			String enc = encryption.encrypt(key,((Refer2EarnApplication) getActivity().getApplicationContext()).parameterTable.getFsId());
 			
 			// This URL is read from the application context resources in the background, unlike
 			// the other tasks, which resolve their URL in the constructor.
 			this._URL = Refer2EarnApplication.getContext()
 					.getResources().getString(R.string.mobiupdateurl)
 					+ "?pro=ptok";
 			
			try {
				HttpPost post = new HttpPost(this._URL);
	 			post.setHeader("Content-type", "application/json");

	 			JSONObject json = new JSONObject();
	 			json.put("fsId", enc);
	 			json.put("dtm", key);
	 			
	 				
	 			StringEntity se = new StringEntity(json.toString());

				post.setEntity(se);
				
				HttpResponse response = Refer2EarnApplication.getHttpClient().execute(post);

				// Any failure, whether a non-200 status here or an exception below, becomes an
				// empty reply. onPostExecute then reports that the check failed, and neither
				// uploads nor sends the user to RequiredInfoActivity.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					EntityUtils.consume(response.getEntity());
					return "";
				}
					
				return EntityUtils.toString(response.getEntity());

				
			} catch (Exception e) {
				System.out.println("Error: " + e.getMessage());
			}
			
			return "";
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {
			if (!isAdded()) return;
			try {
				JSONObject json = new JSONObject(result);
				String success = json.getString("success");

				// Only "true", ignoring case, proceeds to the upload. Cash goes to
				// RedeemCashUploadTask and airtime or electricity to RedeemUploadTask. A reply
				// without "success", or no JSON at all, is reported in the catch below.
				if (success.equalsIgnoreCase("true")) {
						
	        		if (rb.getRedeemType().equalsIgnoreCase("CASH"))
	        			new RedeemCashUploadTask().execute(rb);
	        		else
	        			new RedeemUploadTask().execute(rb);
	        			
	        	}
				else {
					// Any success value other than "true" opens RequiredInfoActivity and uploads
					// nothing.
					startActivity(new Intent(getActivity().getApplicationContext(),
							RequiredInfoActivity.class));
				}
				
			} catch (JSONException e) {	
				new ErrorAlertDialog(getActivity()).showErrorDialog("Redeem Error",
						"Your details could not be checked. Please try and redeem your rewards a little later");
			}
			
		}
		
	}
	

	/**
	 * Sends a cash redeem request and shows the server's message in a dialog. Every outcome ends
	 * in that dialog, whose OK returns to the home activity.
	 */
	class RedeemCashUploadTask extends AsyncTask<RedeemBean, Void, String> {

		private String _URL;

		public RedeemCashUploadTask() {

			this._URL = getString(R.string.mobiurl) + "?pro=red";
		}

		protected void onPreExecute() {
			progBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(RedeemBean... redBean) {

			String resp = null;

			try {
				HttpPost post = new HttpPost(this._URL);
				post.setHeader("Content-type", "application/json");

				JSONObject json = new JSONObject();
				Encryption encryption = new Encryption();
	 			String key = encryption.generateKey();
	 			
	 			String enc = encryption.encrypt(key,((Refer2EarnApplication) getActivity().getApplicationContext()).parameterTable.getFsId());
	 			
				// The id goes out under "fsIds" here, while the balance and check tasks use
				// "fsId". The key still goes under "dtm".
				json.put("fsIds", enc);
				json.put("dtm", key);
				json.put("idp", redBean[0].getIdPassportNum());
				json.put("redeemType",redBean[0].getRedeemType());	
				json.put("amount", redBean[0].getRedeemAmount());
				json.put("fName", redBean[0].getFirstName());
				json.put("lName", redBean[0].getLastName());
				json.put("msisdn", redBean[0].getCellNo());
				json.put("cashVia", redBean[0].getRedeemCashVia());				
				// Bank details are sent only for an account transfer; e-wallet requests carry no
				// bank fields.
				if (redBean[0].getRedeemCashVia().equalsIgnoreCase("intAcc")) {
				  json.put("bank", redBean[0].getBankName());
				  json.put("accNo", redBean[0].getAccountNo());
				  json.put("accType", redBean[0].getAccountType());
				}

				StringEntity se = new StringEntity(json.toString());

				post.setEntity(se);

				HttpResponse response = Refer2EarnApplication.getHttpClient().execute(post);

				int statusCode = response.getStatusLine().getStatusCode();
				// A non-200 status gives the HTTP error text. An exception replaces it with the
				// timeout text.
				if (statusCode != HttpStatus.SC_OK) {
					resp = "HTTP Error("
							+ statusCode
							+ "): Failed reward upload. Try again later";
					System.out.println(resp);
					EntityUtils.consume(response.getEntity());
				} else {
					
					String evaluate = EntityUtils.toString(response.getEntity());

					if (null!=evaluate) {
						JSONObject jsonCashResponse = new JSONObject(evaluate);
						// The dialog text is the "msg" of the first reply entry, or the default
						// from processCashResponse when parsing fails.
						resp = processCashResponse(jsonCashResponse);
					}					
				}
			} catch (Exception e) { // MalformedURLException catched by
									// Exception
				resp = "Connecting to server timed out. Please try and redeem your cash a little later";
			}
			return resp;
		}

       /**
        * Shows the server's reply to the cash redeem request and
        * returns to the home page when confirmed.
        */

		protected void onPostExecute(String response) {
			if (!isAdded()) return;
			progBar.setVisibility(View.GONE);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getResources().getString(R.string.redeemedCashTitle));
			builder.setMessage(response);
			builder.setIcon(R.drawable.tick);
			builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									int id) {
								dialog.cancel();
								startActivity(new Intent(getActivity().getApplicationContext(),
										MainRefer2EarnHomeActivity.class));
							}
			});
			AlertDialog alert = builder.create();
			alert.show();
	
		}
		
		/**
		 * Starts from a fixed fallback text and replaces it with the first "red" entry's msg. Any
		 * JSON error is logged and leaves the fallback.
		 */
		private String processCashResponse(JSONObject jsonresponse) {
			
			String resp = "Problem with requesting cash";
			try {
			   JSONArray jsonReply = jsonresponse.getJSONArray("red");
			   JSONObject token = jsonReply.getJSONObject(0);
			   resp = token.getString("msg");
			  
			} catch (JSONException e) {
				Log.e("JSON EXCEPTION", e.getMessage());
			}					
			return resp;
		}
		
	}
	
	/**
	 * Sends an airtime or electricity redeem and turns the reply into TokenBeans for the result
	 * dialog. HTTP errors and exceptions also become beans, so onPostExecute always gets a list.
	 */
	class RedeemUploadTask extends AsyncTask<RedeemBean, Void, ArrayList<TokenBean>> {

		private String _URL;

		public RedeemUploadTask() {

			this._URL = getString(R.string.mobiurl) + "?pro=red";
		}

		protected void onPreExecute() {
			progBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<TokenBean> doInBackground(RedeemBean... redBean) {

			ArrayList<TokenBean> tokenBeans = new ArrayList<TokenBean>();

			try {
				HttpPost post = new HttpPost(this._URL);
				post.setHeader("Content-type", "application/json");

				JSONObject json = new JSONObject();
				Encryption encryption = new Encryption();
	 			String key = encryption.generateKey();
	 			
	 			String enc = encryption.encrypt(key,((Refer2EarnApplication) getActivity().getApplicationContext()).parameterTable.getFsId());
				json.put("fsIds", enc);
				json.put("dtm", key);
				json.put("idp", redBean[0].getIdPassportNum());
				json.put("redeemType",redBean[0].getRedeemType());
				// Airtime sends the network code and voucher code. Any other type is sent as
				// electricity, with amount, meter number and municipality code.
				if (redBean[0].getRedeemType().equalsIgnoreCase("AIRT")) {
			        
			        json.put("cellNet", redBean[0].getCellNetwork());
			        json.put("airAmount", redBean[0].getRedeemAmount());			        
			        
				 } else {
			        json.put("amount", redBean[0].getRedeemAmount());
				    json.put("meterNo", redBean[0].getMeterNo());
				    json.put("elecMuni", redBean[0].getMunicipality());
				 }

				StringEntity se = new StringEntity(json.toString());

				post.setEntity(se);

				HttpResponse response = Refer2EarnApplication.getHttpClient().execute(post);

				int statusCode = response.getStatusLine().getStatusCode();
				// One bean with only a message and no category. onPostExecute shows it on the "No
				// Tokens:" line.
				if (statusCode != HttpStatus.SC_OK) {
					TokenBean tokenBean = new TokenBean();
					tokenBean.setTokenMsg("HTTP Error("
							+ statusCode
							+ "): Failed reward upload. Try again later");
					tokenBeans.add(tokenBean);
					EntityUtils.consume(response.getEntity());
				} else {
					
					String evaluate = EntityUtils.toString(response.getEntity());

					if (null!=evaluate) {
						JSONObject jsonRedeemResponse = new JSONObject(evaluate);
						// Successful tokens are stored through tokenTable before being shown, also when
						// the screen was left meanwhile.
						if (jsonRedeemResponse.getString("success").equalsIgnoreCase("true")) {
							tokenBeans = processRedeemResponse(jsonRedeemResponse);
							((Refer2EarnApplication) Refer2EarnApplication.getContext()).tokenTable.batchAddTokens(tokenBeans);;
						} else {
							// A reply whose success is not "true" turns each entry into an ERROR
							// bean, and nothing is stored.
							tokenBeans = processRedeemErrorResponse(jsonRedeemResponse);
						}
					}					
				}
			} catch (Exception e) { // MalformedURLException catched by
									// Exception
				// Reported like an HTTP failure, after any tokens already read.
				TokenBean tokenBean = new TokenBean();
				// The exception bean has no category either, so it also ends up on the "No
				// Tokens:" line.
				tokenBean.setTokenMsg("Error: " + e.getMessage());
				tokenBeans.add(tokenBean);
			}
			return tokenBeans;
		}

        

		protected void onPostExecute(ArrayList<TokenBean> tokenInfo) {
			if (!isAdded()) return;
			progBar.setVisibility(View.GONE);
			StringBuffer msg = new StringBuffer();
			// The list is empty when the reply held no entries.
			if (!tokenInfo.isEmpty()) {
			
			  for (TokenBean tbean: tokenInfo) {
			    // the token category is not set for HTTP error and exception entries
			    if ("ELEC".equalsIgnoreCase(tbean.getTokenCat())) {
			      // Each electricity bean holds one code, so several codes from one reply entry
			      // appear as separate blocks.
			      msg.append("Electricity Token: " + tbean.getTokenElec());
			      msg.append("\nDate: " + tbean.getTokenDate());
			      msg.append("\nMsg: " + tbean.getTokenMsg()).append("\n\n");
			    } else if ("AIRT".equalsIgnoreCase(tbean.getTokenCat())) {
				  msg.append("Airtime Token: " + tbean.getTokenAirt());
				  msg.append("\nVoucher No: " + tbean.getTokenAirtVoucherNo());
				  msg.append("\nMsg: " + tbean.getTokenMsg()).append("\n\n");
				  msg.append("\nDate: " + tbean.getTokenDate()).append("\n\n");
			    } else if ("ERROR".equalsIgnoreCase(tbean.getTokenCat())) {
			      msg.append("ERROR: " + tbean.getErr());
			      msg.append("\nERROR Msg: " + tbean.getMsg()).append("\n\n");
			    } else { 
			      // Beans with no category fall through to here, that is the HTTP-error and
			      // exception beans built in doInBackground.
			      msg.append("No Tokens: " + tbean.getTokenMsg()).append("\n\n");
			    }			  
			  }
			  
			} else {
				msg.append("No Tokens were retrieved\n\n");
			}
			// The same dialog and OK-to-home flow runs whatever the outcome.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getResources().getString(R.string.tokenTitle));
			builder.setMessage(msg.toString());
			builder.setIcon(R.drawable.tick);
			builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									int id) {
								dialog.cancel();
								startActivity(new Intent(getActivity().getApplicationContext(),
										MainRefer2EarnHomeActivity.class));
							}
			});
			AlertDialog alert = builder.create();
			alert.show();
	
		}
		
		/**
		 * Turns each "red" entry into beans. An electricity entry gives one bean per '|'-separated
		 * code, so "111|222" gives two beans that share the same messages. Any other entry gives
		 * one bean with its pin and voucher number. A JSON error is logged and keeps the beans
		 * already built.
		 */
		private ArrayList<TokenBean> processRedeemResponse(JSONObject jsonresponse) {
			
			ArrayList<TokenBean> tbal = new ArrayList<TokenBean>();
			try {
			   Date date = new Date();
			   // Each bean is stamped with the device's current date, not a date from the reply.
			   String today = new SimpleDateFormat("yyyy-MM-dd").format(date);
			   JSONArray jsonReply = jsonresponse.getJSONArray("red");
			   for (int i = 0; i < jsonReply.length(); i++) {
				   JSONObject token = jsonReply.getJSONObject(i);
				   if (token.getString("redeemSelect").equalsIgnoreCase("ELEC")) {
					   // one token per '|'-separated electricity code
					   StringTokenizer tkn = new StringTokenizer(token.getString("redeemElecCode"), "|");
					   while (tkn.hasMoreTokens()) {
						   TokenBean tb = new TokenBean();
						   tb.setTokenCat(token.getString("redeemSelect"));
						   tb.setTokenElec(tkn.nextToken());
						   tb.setTokenMsg(token.getString("urlMsg"));
						   tb.setTokenDate(today);
						   tb.setMsg(token.getString("msg"));
						   tb.setErr(token.getString("err"));
						   tbal.add(tb);
					   }
				   } else {
					   TokenBean tb = new TokenBean();
					   tb.setTokenCat(token.getString("redeemSelect"));
					   tb.setTokenAirt(token.getString("pinNo"));
					   tb.setTokenAirtVoucherNo(token.getString("voucherNo"));
					   tb.setTokenMsg(token.getString("urlMsg"));
					   tb.setTokenDate(today);
					   tb.setMsg(token.getString("msg"));
					   tb.setErr(token.getString("err"));
					   tbal.add(tb);
				   }
			   }
			  
			} catch (JSONException e) {
				Log.e("JSON EXCEPTION", e.getMessage());
			}					
			return tbal;
		}
		
        /**
         * Makes one "ERROR" bean per "red" entry, holding only its msg and err. A JSON error is
         * logged, and the entries read so far are returned.
         */
        private ArrayList<TokenBean> processRedeemErrorResponse(JSONObject jsonresponse) {
			
			ArrayList<TokenBean> tbal = new ArrayList<TokenBean>();
			try {
			   JSONArray jsonReply = jsonresponse.getJSONArray("red");
			   for (int i = 0; i < jsonReply.length(); i++) {
				   JSONObject token = jsonReply.getJSONObject(i);
				   TokenBean tb = new TokenBean();
				   tb.setTokenCat("ERROR");
				   tb.setMsg(token.getString("msg"));
				   tb.setErr(token.getString("err"));
				   tbal.add(tb);
			   }
			  
			} catch (JSONException e) {
				Log.e("JSON EXCEPTION", e.getMessage());
			}					
			return tbal;
		}
		
	}

}
