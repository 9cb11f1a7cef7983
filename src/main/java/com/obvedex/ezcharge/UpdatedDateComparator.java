/*
 * Orders Station objects by their parsed updated time, newest first, using a SimpleDateFormat
 * supplied by the caller. A string that fails to parse is rethrown unchanged from compare.
 */
package com.obvedex.ezcharge;

import com.obvedex.ezcharge.model.Station;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

import kotlin.comparisons.ComparisonsKt;

/**
 * Newest update first.
 */
public final class UpdatedDateComparator<T> implements Comparator<T> {
   final SimpleDateFormat format;

   @Override
   public final int compare(T p1, T p2) {
      try {
         // The arguments are swapped, so if p1 is later, it1 is earlier than it2, the result is
         // negative and p1 sorts first.
         Date it1 = this.format.parse(((Station) p2).getUpdated());
         Date it2 = this.format.parse(((Station) p1).getUpdated());
         return ComparisonsKt.compareValues(it1, it2);
      } catch (ParseException e) {
         throw sneakyThrow(e);
      }
   }

   public UpdatedDateComparator(SimpleDateFormat format) {
      this.format = format;
   }

   // Passes the checked parse error on unchanged, as compare declares none
   @SuppressWarnings("unchecked")
   private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
      throw (E) thrown;
   }
}
