package com.zenrevo.smartfactory.model;

import com.google.gson.reflect.TypeToken;
import com.zenrevo.smartfactory.utilities.Utils;

import java.util.ArrayList;

/**
 * In-memory state shared by the screens: the signed-in token, both tours' definitions, the last
 * observation list, the local upload queue and the users found by the assignee search.
 */
public class GlobalModel {
    private TokenData tokenData;
    private DefinitionData definitionData;
    private SOTDefinitionData sotDefinitionData;
    private ObservationData observationData;
    private ArrayList<AddObservationData> localObsData = new ArrayList<>();
    private ArrayList<AssignedData> assignedDataList = new ArrayList<>();

    public TokenData getTokenData() {
        return tokenData;
    }

    public void setTokenData(TokenData tokenData) {
        this.tokenData = tokenData;
    }

    public DefinitionData getDefinitionData() {
        return definitionData;
    }

    public void setDefinintionData(DefinitionData definitionData) {
        this.definitionData = definitionData;
    }

    public SOTDefinitionData getSotDefinitionData() {
        return sotDefinitionData;
    }

    public void setSotDefinintionData(SOTDefinitionData sotDefinitionData) {
        this.sotDefinitionData = sotDefinitionData;
    }

    public ObservationData getObservationData() {
        return observationData;
    }

    public void setObservationData(ObservationData observationData) {
        this.observationData = observationData;
    }

    public ArrayList<AddObservationData> getLocalObsData() {
        return localObsData;
    }

    /**
     * Reloads the queue from the "localobs" preference; an empty preference gives an empty queue.
     */
    public void setLocalObsData() {
        String localobs = Utils.readStringPref("localobs");
        localObsData = new ArrayList<>();
        if (localobs.length() > 0)
            localObsData = Utils.getGson().fromJson(localobs, new TypeToken<ArrayList<AddObservationData>>() {}.getType());
    }

    public void addLocalObsData(AddObservationData data) {
        localObsData.add(data);
    }

    /**
     * Removes data, or its copy where the queue was reloaded from "localobs" while data was
     * being uploaded.
     */
    public void removeLocalObsData(AddObservationData data) {
        String json = Utils.getGson().toJson(data);
        for (AddObservationData queued : localObsData) {
            if (Utils.getGson().toJson(queued).equals(json)) {
                localObsData.remove(queued);
                return;
            }
        }
    }

    public ArrayList<AssignedData> getAssignedDataList() {
        return assignedDataList;
    }

    public void setAssignedDataList(ArrayList<AssignedData> assignedDataList) {
        this.assignedDataList = assignedDataList;
    }
}
