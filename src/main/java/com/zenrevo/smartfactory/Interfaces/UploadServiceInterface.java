/*
 * Declares four no-argument callbacks that a client hands to the upload service through
 * setCallbacks.
 */
package com.zenrevo.smartfactory.Interfaces;

public interface UploadServiceInterface {
    void uploadObsDone();
    void uploadObsFailed();
    void reloadOBSdone();
    void uploadAllOBSdone();

}
