/*
 * Wraps a billing response code; only 0 counts as success, every other code as failure.
 */
package plus.social.com.social.IAPutils;

public class IabResult {
    int mResponse;

    public IabResult(int response) {
        mResponse = response;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
