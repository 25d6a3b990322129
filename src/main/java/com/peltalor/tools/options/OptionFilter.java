package com.peltalor.tools.options;

import com.peltalor.api.Option;
import com.peltalor.util.Filter;

/**
 * Accepts only options whose option type is 0.
 */
public class OptionFilter implements Filter {

  @Override
  public boolean accepts(final Object objects) {
    // A null or non-Option argument is rejected before the cast, so this never throws.
    return objects != null && objects instanceof Option && ((Option) objects).getSubtype() == 0;
  }
}
