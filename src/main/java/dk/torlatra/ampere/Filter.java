package dk.torlatra.ampere;

/**
 * This is an exponential moving average. The first value after construction or reset is passed
 * through unchanged.
 */
class Filter {
   private final float factor;
   private boolean reset = true;
   private float filteredValue;

   /**
    * Factor changes the influence from past values:
    * A factor of 1 means only past values counts,
    * a factor of 0 means only new values counts,
    * a factor of 0.9 means a little influence from new value,
    * a factor of 0.1 means strong influence from new value,
    **/
   Filter(float factor) {
      this.factor = factor;
   }

   /**
    * Returns the filtered value
    */
   float get(float currentValue) {
      if (reset) {
         reset = false;
         filteredValue = currentValue;
      } else {
         filteredValue = filter(currentValue);
      }
      return filteredValue;
   }

   private float filter(float newValue) {
      // For example, with factor 0.9, an old value of 100 and a new value of 200, the result is
      // 110.
      return (factor * filteredValue) + ((1 - factor) * newValue);
   }

   public void reset() {
      reset = true;
   }
}
