package app.billing;

/**
 * Holds a purchase token.
 *
 */
public final class PurchaseToken {

  private String token;

  private PurchaseToken() {}

  /**
   * A builder can be reused. Each build makes a new object holding the current token, and later
   * setToken calls leave tokens already built unchanged.
   */
  public static PurchaseTokenBuilder newBuilder() {
    return new PurchaseTokenBuilder();
  }

   public String getToken() {
    return token;
  }

  /**
   * Builder for {@link PurchaseToken} objects.
   */
   public static final class PurchaseTokenBuilder {

    private String token;

    private PurchaseTokenBuilder() {}

    /**
     * Purchase token. This field is required.
     */
     public PurchaseTokenBuilder setToken(String token) {
      this.token = token;
      return this;
    }

    /**
     * Completes the building of a {@link PurchaseToken} object.
     */
    public PurchaseToken build() {
      // A missing token is only caught here, as IllegalArgumentException, not when the builder is
      // created or set.
      if (token == null) {
        throw new IllegalArgumentException("Purchase token must be set");
      }
      PurchaseToken params = new PurchaseToken();

        params.token = token;

      return params;
    }
  }
}
