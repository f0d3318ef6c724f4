package com.android.purchaseutil;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated IabResult (an error).
 * To get the IAB result that caused this exception to be thrown,
 * call {@link #getResult()}.
 */
public class IabException extends Exception {

    private static final long serialVersionUID = 690257699862173819L;
    IabResult mResult;

    public IabException(IabResult r) {
        // Delegates with no cause. Every constructor ends in the (IabResult, Exception) one, so
        // mResult is always set.
        this(r, null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(IabResult r, Exception cause) {
        // r must be non-null, because its message becomes the exception message before mResult is
        // stored.
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IAB Result (error) that this exception signals. */
    public IabResult getResult() {
        return mResult;
    }
}
