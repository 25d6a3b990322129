/*
 * Holds a 128-bit identifier as two longs and round-trips it through a 32-digit hex string: parse
 * reads the digits and toString writes them back zero-padded. Equality compares both halves, and
 * hashCode returns a value computed once from them. That value is not serialized, so readObject
 * must recompute it.
 */
package com.peltalor.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * This class represents a Globally Unique Identifier or GUID. A GUID identifies
 * a single object and allows duplicate items to be compared to determine if
 * they actually represent the same object. A GUID is a 128 bit identifier.
 */
public final class Guid implements Serializable
{
   private static final long         serialVersionUID = -7087075909933948772L;

   private final long                mostSignificantBits;
   private final long                leastSignificantBits;
   /**
    * Transient, so it is not written when serialized; without the recomputation in readObject, a
    * deserialized instance would hash as 0.
    */
   private transient int             hash;

   private static final String       HEX_RADIX        = "0x";

   private Guid(long mostSignificantBits, long leastSignificantBits)
   {
      this.mostSignificantBits = mostSignificantBits;
      this.leastSignificantBits = leastSignificantBits;
      hash = computeHash(mostSignificantBits, leastSignificantBits);
   }

   private int computeHash(long mostSignificantBits, long leastSignificantBits)
   {
      // XORs the four 32-bit words together and the int cast keeps the low 32 bits, so every bit
      // of both halves affects the hash.
      return (int) (mostSignificantBits >>> 32 ^ mostSignificantBits ^ leastSignificantBits >>> 32 ^ leastSignificantBits);
   }

   public static Guid parse(String guidString)
   {
      // Requires at least 32 characters, otherwise substring throws; characters after the 32nd are
      // ignored.
      String guidPart1 = guidString.substring(0, 16);
      String guidPart2 = guidString.substring(16, 32);

      // Each 8-digit word is decoded on its own so it stays a non-negative long, e.g. "ffffffff"
      // gives 4294967295; decoding 16 digits at once would overflow for high-bit values. Non-hex
      // digits throw NumberFormatException.
      long part1High = Long.decode(HEX_RADIX + guidPart1.substring(0, 8));
      long part1Low = Long.decode(HEX_RADIX + guidPart1.substring(8, 16));

      long part2High = Long.decode(HEX_RADIX + guidPart2.substring(0, 8));
      long part2Low = Long.decode(HEX_RADIX + guidPart2.substring(8, 16));

      // The low word is below 2^32, so the OR only fills the bits the shift left empty.
      long mostSignificantBits = (part1High << 32) | part1Low;
      long leastSignificantBits = (part2High << 32) | part2Low;

      return new Guid(mostSignificantBits, leastSignificantBits);
   }

   private long getMostSignificantBits()
   {
      return mostSignificantBits;
   }

   private long getLeastSignificantBits()
   {
      return leastSignificantBits;
   }

   @Override
   public boolean equals(Object obj)
   {
      boolean result = false;
      if (obj instanceof Guid)
      {
         Guid otherGuid = (Guid) obj;
         if (otherGuid.getMostSignificantBits() == this.getMostSignificantBits() && otherGuid.getLeastSignificantBits() == this.getLeastSignificantBits())
         {
            result = true;
         }
      }
      return result;
   }

   @Override
   public int hashCode()
   {
      return hash;
   }

   @Override
   public String toString()
   {
      StringBuilder builder = new StringBuilder();
      builder.append(toHexHalf(mostSignificantBits)).append(toHexHalf(leastSignificantBits));
      return builder.toString();
   }

   private void writeObject(ObjectOutputStream os) throws IOException
   {
      os.defaultWriteObject();
   }

   private void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException
   {
      is.defaultReadObject();
      // Restores the transient hash from the deserialized halves.
      this.hash = computeHash(mostSignificantBits, leastSignificantBits);
   }

   private static String toHexHalf(long halfGuid)
   {
      StringBuilder builder = new StringBuilder();
      // ORing in bit 32 forces a nine-digit hex string whose leading 1 is dropped, giving exactly
      // eight padded digits: 0xA becomes "10000000a", then "0000000a".
      builder.append(Long.toHexString(halfGuid >>> 32 | 0x100000000L).substring(1));
      builder.append(Long.toHexString(halfGuid & 0xFFFFFFFFL | 0x100000000L).substring(1));
      return builder.toString();
   }
}
