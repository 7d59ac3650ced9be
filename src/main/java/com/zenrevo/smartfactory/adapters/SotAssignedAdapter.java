/*
 * Provides live directory suggestions for an autocomplete field. performFiltering runs on the
 * Filter's worker thread, so the user search is sent with a blocking call there. publishResults
 * then runs on the UI thread and replaces both the adapter's strings and the global model's
 * AssignedData list from one loop. A failed or empty search publishes an empty list, which clears
 * both.
 */
package com.zenrevo.smartfactory.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.zenrevo.smartfactory.activities.SotAddObservation;
import com.zenrevo.smartfactory.api.APIClient;
import com.zenrevo.smartfactory.model.AssignedData;
import com.zenrevo.smartfactory.utilities.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Suggests users from the directory for the assignee field. Each filter run asks
 * MSAPIInterface.getUsers for names or mails starting with the typed text; the found users go to
 * the global model's assigned list in the same order as the adapter's rows.
 */
public class SotAssignedAdapter extends ArrayAdapter<String> {
    SotAddObservation addObservationActivity;

    public SotAssignedAdapter(Context context, int resource) {
        super(context, resource);
    }

    public void setAddObservationActivity(SotAddObservation activity) {
        addObservationActivity = activity;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<AssignedData> users = new ArrayList<>();
                if (constraint != null && constraint.length() > 0) {
                    // Single quotes are doubled, so text such as it's stays inside the quoted
                    // filter literal.
                    String text = constraint.toString().replace("'", "''");
                    // For example, typing "an" gives startswith(displayName,'an') or
                    // startswith(mail,'an').
                    String filter = "startswith(displayName,'" + text + "') or startswith(mail,'" + text + "')";
                    try {
                        String token = Utils.getGlobalModel().getTokenData().getInnerTokenData().getMAccessToken();
                        // execute() blocks, which is allowed here because performFiltering runs
                        // off the main thread.
                        Response<ResponseBody> response = APIClient.getMSAPIInterface()
                                .getUsers("Bearer " + token, "application/json", "*/*", "1.6", filter).execute();
                        // Any other status, or any exception, leaves the list empty.
                        if (response.code() == HttpURLConnection.HTTP_OK) {
                            JSONArray value = new JSONObject(response.body().string()).getJSONArray("value");
                            for (int i = 0; i < value.length(); i++) {
                                AssignedData user = new AssignedData();
                                // optString gives empty text, not null, for a user entry without a
                                // mail.
                                user.setAssignedMail(value.getJSONObject(i).optString("mail"));
                                users.add(user);
                            }
                        }
                    } catch (Exception e) {
                        Utils.logme("User search failed: " + e);
                    }
                }
                // An empty or null constraint returns an empty result without sending a request.
                results.values = users;
                results.count = users.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The list comes from performFiltering above, so the unchecked cast always
                // matches.
                ArrayList<AssignedData> users = (ArrayList<AssignedData>) results.values;
                Utils.getGlobalModel().setAssignedDataList(users);
                // Change notifications are paused during clear and add, so the list view refreshes
                // only once, at notifyDataSetChanged.
                setNotifyOnChange(false);
                clear();
                for (AssignedData user : users)
                    add(user.getAssignedMail());
                notifyDataSetChanged();
            }
        };
    }
}
