/*
 * Sums the decimal strings and divides by their count to 34 significant digits (DECIMAL128); an
 * empty array divides by zero and throws ArithmeticException.
 */
package NorriNor;

import java.math.BigDecimal;
import java.math.MathContext;

public class DecimalAverager implements Aggregator {
   @Override
   public String average(String[] decimals,String[] scale) throws ProviderException {
      BigDecimal sum = BigDecimal.ZERO;
      for (int i = 0; i < decimals.length; i++) {
         sum = sum.add(DecimalUtil.parse(decimals[i],BigDecimal.ZERO));
      }
      return DecimalUtil.format(sum.divide(BigDecimal.valueOf(decimals.length), MathContext.DECIMAL128));
   }
}
