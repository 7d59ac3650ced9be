/*
 * Fills the account screen from the token in the global model. The shown name joins the given and
 * family names with one space, and the displayable id is shown as the mail.
 */
package com.zenrevo.smartfactory.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.zenrevo.smartfactory.R;
import com.zenrevo.smartfactory.model.TokenData;
import com.zenrevo.smartfactory.utilities.Utils;

/**
 * Shows the signed-in user's name and e-mail from the saved token.
 */
public class MyAccount extends AbbActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myaccount);
        setActionBarStuff(true, false, true, "My Account");
        // Requires that sign-in has already stored token data with user info in the global model.
        TokenData.InnerTokenData.MUserInfo user = Utils.getGlobalModel().getTokenData().getInnerTokenData().getMUserInfo();
        TextView name = findViewById(R.id.accountname);
        TextView mail = findViewById(R.id.accountmail);
        name.setTypeface(Utils.medTypeFace);
        mail.setTypeface(Utils.regTypeFace);
        name.setText(user.getMGivenName() + " " + user.getMFamilyName());
        mail.setText(user.getMDisplayableId());
    }
}
