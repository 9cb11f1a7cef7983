/*
 * Orders Station objects by their parsed updated time, newest first: each comparison parses both
 * strings with the caller's SimpleDateFormat and compares p2's date with p1's.
 */
package com.obvedex.ezcharge;

import com.obvedex.ezcharge.model.Station;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

import kotlin.comparisons.ComparisonsKt;

/**
 * Reverse chronological order
 */
public final class UpdatedDateReverseComparator<T> implements Comparator<T> {
   final SimpleDateFormat format;

   @Override
   public final int compare(T p1, T p2) {
      try {
         // Because p2 is parsed into it1, a later p1 gives a negative result and is placed first;
         // a parse failure is rethrown unchanged.
         Date it1 = this.format.parse(((Station) p2).getUpdated());
         Date it2 = this.format.parse(((Station) p1).getUpdated());
         return ComparisonsKt.compareValues(it1, it2);
      } catch (ParseException e) {
         throw sneakyThrow(e);
      }
   }

   public UpdatedDateReverseComparator(SimpleDateFormat format) {
      this.format = format;
   }

   // Passes the checked parse error on unchanged, as compare declares none
   @SuppressWarnings("unchecked")
   private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
      throw (E) thrown;
   }
}
