/*
 * Terms-and-conditions screen where the user can read the terms in a web view or accept them.
 * Accepting encrypts the stored FS id with a freshly generated key, packs both with the T and C id
 * into a TandCBean and runs AcceptTandCTask. Its reply comes back through handleMessage: "true"
 * records acceptance in the parameter table and opens the home screen, and anything else shows an
 * error dialog.
 */
package za.co.bravilia.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import za.co.bravilia.R;
import za.co.bravilia.Refer2EarnApplication;
import za.co.bravilia.bean.TandCBean;
import za.co.bravilia.dialog.ErrorAlertDialog;
import za.co.bravilia.io.task.AcceptTandCTask;
import za.co.bravilia.security.Encryption;

public class AcceptTandCActivity extends Activity implements Handler.Callback {

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accepttandclayout);
    }

    public void onAcceptClick(View view) {
        Encryption encryption = new Encryption();
        // A new key is made on each click and sent as dtm next to the ciphertext, so each
        // submission carries the key its fsId was encrypted with.
        String key = encryption.generateKey();
        String enc = encryption.encrypt(key, ((Refer2EarnApplication) getApplicationContext()).parameterTable.getFsId());

        TandCBean tacb = new TandCBean();
        tacb.setFsId(enc);
        tacb.setDtm(key);
        tacb.setTcId(((Refer2EarnApplication) getApplicationContext()).parameterTable.getTandCId());
        tacb.setAccept(true);

        // The Handler uses this activity as its callback, so the task's result message is
        // delivered to handleMessage.
        new AcceptTandCTask(new Handler(this)).execute(tacb);

    }

    public void onViewClick(View view) {
        Intent intent = new Intent(getApplication(), WebViewActivity.class);
        intent.putExtra("TITLE", getString(R.string.webTac));
        intent.putExtra("URL", getString(R.string.tacURL));
        startActivity(intent);
    }

    @Override
    public boolean handleMessage(Message msg) {
        Bundle b = msg.getData();

        if (b.getString("tanc").equalsIgnoreCase("true")) {
            ((Refer2EarnApplication) getApplicationContext()).parameterTable.activateTandCaccept(true);
            Intent intent = new Intent(getApplicationContext(), MainRefer2EarnHomeActivity.class);
            startActivity(intent);
            finish();
        } else {
            new ErrorAlertDialog(this).showErrorDialog("T and C acceptance response", "Your submission was unsuccessful");
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back goes to the device home screen rather than finishing this screen, so going back
        // does not lead further into the app.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


}
