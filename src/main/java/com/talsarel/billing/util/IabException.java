package com.talsarel.billing.util;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has associated with it the {@link BillingResult} result
 * that occurred to cause the exception.
 */
public class IabException extends Exception {

        /** The result (error) that was reported */
		BillingResult mResult;

        /**
         * 	Create a new billing exception.
         * @param response The result (error) that was reported
         */
        public IabException(BillingResult response) {
            // Delegates with a null cause, so getCause() returns null for exceptions built this
            // way.
            this(response, null);
        }

        /** 
         * Create a new billing exception.
         * @param response The response code that was reported 
         * @param message A human readable message describing the reason for failure
         */
        public IabException(int response, String message) {
            // Wraps the code and message in a new BillingResult, so getResult() always returns a
            // non-null result here.
            this(new BillingResult(response, message));
        }

        public IabException(BillingResult response, Exception cause) {
            // The message comes from response.getMessage(), so response must not be null or
            // construction throws a NullPointerException.
            super(response.getMessage(), cause);
            mResult = response;
        }

        public IabException(int response, String message, Exception cause) {
            this(new BillingResult(response, message), cause);
        }

        /** 
         * Retrieve the underlying billing result associated with this exception.
         * @return the related {@link BillingResult}
         */
        public BillingResult getResult() {
            return mResult;
        }

    }
