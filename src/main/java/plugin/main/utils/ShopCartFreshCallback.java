package plugin.main.utils;

/**
 * Told by ShopCartWebViewClient each time the cart page has finished loading.
 */
public interface ShopCartFreshCallback {
    /**
     * Called after every finished load, so an implementation must expect repeated calls.
     */
    void fresh();
}
