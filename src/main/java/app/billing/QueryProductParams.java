/*
 * Carries one required product type string: newBuilder returns an empty builder, setProductType
 * records the value and returns the builder for chaining, and build checks it and creates the
 * final instance.
 */
package app.billing;

public final class QueryProductParams {
  private final String productType;

  /**
   * The value is copied here, so later setProductType calls on the same builder leave this
   * instance unchanged.
   */
  private QueryProductParams(QueryProductParamsBuilder builder) {
    productType = builder.productType;
  }

  public static QueryProductParamsBuilder newBuilder() {
    return new QueryProductParamsBuilder();
  }

  public final String getProductType() {
    return productType;
  }

  /**
   * Builder for {@link QueryProductParams} objects.
   */
  public static class QueryProductParamsBuilder {
    private String productType;

    private QueryProductParamsBuilder() {}

    public QueryProductParams build() {
      // Only null is rejected; an empty string is accepted.
      if (productType == null) {
        throw new IllegalArgumentException("Product type must be set");
      }
      return new QueryProductParams(this);
    }

    /**
     * Sets the product type. This field is required.
     */
    public QueryProductParamsBuilder setProductType(String productType) {
      this.productType = productType;
      return this;
    }
  }
}
