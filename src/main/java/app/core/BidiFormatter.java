/*
 * Wraps a string with Unicode bidirectional control characters so it displays correctly inside
 * surrounding text of a given direction (left-to-right or right-to-left context).
 * wrapWithDirection finds the string's overall direction with a TextDirectionHeuristic, adds an
 * embedding (LRE/RLE ... PDF) when that direction differs from the context, and adds LRM or RLM
 * marks before and after. The marks come from TextDirectionEstimator, which scans the text from
 * the start or from the end for the first strong character, tracking embedding depth. Builder
 * picks the context (by default from the default locale's layout direction) and returns one of two
 * shared instances when the default settings are unchanged.
 */
package app.core;

import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;

import java.util.Locale;

public final class BidiFormatter {
   /**
    * FIRSTSTRONG_LTR takes the direction of the first strong character and falls back to
    * left-to-right when there is none.
    */
   private static  TextDirectionHeuristic DEFAULT_TEXT_DIRECTION_HEURISTIC = TextDirectionHeuristics.FIRSTSTRONG_LTR;
   /**
    * U+200E LEFT-TO-RIGHT MARK, emitted in a left-to-right context.
    */
   private static final String LRM_STRING = Character.toString('\u200e');
   /**
    * Shared instances with the default flags and heuristic; Builder.build returns these instead of
    * allocating when nothing was customized.
    */
   private static final BidiFormatter ltrFormatter;
   /**
    * U+200F RIGHT-TO-LEFT MARK, emitted in a right-to-left context.
    */
   private static final String RLM_STRING = Character.toString('\u200f');
   private static final BidiFormatter rtlFormatter;
   /**
    * Bit mask; the value 2 is the stereo reset bit read by hasStereoReset.
    */
   private final int flags;
   private final boolean isRtlContext;
   private final TextDirectionHeuristic textDirectionHeuristic;

   static {
      // Static initializers run in source order, so the default heuristic above is already set
      // when these two instances are built.
      ltrFormatter = new BidiFormatter(false, 2, DEFAULT_TEXT_DIRECTION_HEURISTIC);
      rtlFormatter = new BidiFormatter(true, 2, DEFAULT_TEXT_DIRECTION_HEURISTIC);
   }

   private BidiFormatter(boolean isRtlContext, int flags, TextDirectionHeuristic textDirectionHeuristic) {
      this.isRtlContext = isRtlContext;
      this.flags = flags;
      this.textDirectionHeuristic = textDirectionHeuristic;
   }

   public boolean hasStereoReset() {
      return (this.flags & 2) != 0;
   }

   /**
    * Uses the backward scan, so the decision rests on the last strong character. In a
    * left-to-right context it returns LRM if the string is right-to-left or ends right-to-left; in
    * a right-to-left context it returns RLM if the string is left-to-right or ends left-to-right
    * (-1); otherwise an empty string.
    */
   private String getTrailingMark(String str, TextDirectionHeuristic heuristic) {
      boolean isRtl = heuristic.isRtl(str, 0, str.length());
      return !this.isRtlContext && (isRtl || getEntryDirection(str) == 1) ? LRM_STRING : (!this.isRtlContext || isRtl && getEntryDirection(str) != -1 ? "" : RLM_STRING);
   }

   /**
    * Same rule as getTrailingMark but based on the forward scan, so the first strong character (or
    * the embedding holding it) decides whether LRM, RLM or nothing is placed before the string.
    */
   private String getLeadingMark(String str, TextDirectionHeuristic heuristic) {
      boolean isRtl = heuristic.isRtl(str, 0, str.length());
      return !this.isRtlContext && (isRtl || getExitDirection(str) == 1) ? LRM_STRING : (!this.isRtlContext || isRtl && getExitDirection(str) != -1 ? "" : RLM_STRING);
   }

   /**
    * paramBoolean controls whether the directional marks are added; the embedding is added either
    * way when directions differ. Example: a Hebrew string in a left-to-right formatter with stereo
    * reset gives LRM, RLE, the text, PDF, LRM.
    */
   public String wrapWithDirection(String paramString, TextDirectionHeuristic paramDirectionHeuristic, boolean paramBoolean) {
      boolean isRtl = paramDirectionHeuristic.isRtl(paramString, 0, paramString.length());
      StringBuilder result = new StringBuilder();
      if (this.hasStereoReset() && paramBoolean) {
         // The fixed RTL or LTR heuristic makes isRtl inside getLeadingMark equal this method's
         // isRtl, so the string is not analysed a second time with the caller's heuristic.
         result.append(this.getLeadingMark(paramString, isRtl ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR));
      }

      if (isRtl != this.isRtlContext) {
         // 8235 is U+202B RIGHT-TO-LEFT EMBEDDING and 8234 is U+202A LEFT-TO-RIGHT EMBEDDING; the
         // U+202C POP DIRECTIONAL FORMATTING below closes either one.
         result.append((char)(isRtl ? 8235 : 8234));
         result.append(paramString);
         result.append('\u202c');
      } else {
         result.append(paramString);
      }

      // The trailing mark depends only on paramBoolean, not on the stereo reset flag that gates
      // the leading mark.
      if (paramBoolean) {
         result.append(this.getTrailingMark(paramString, isRtl ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR));
      }

      return result.toString();
   }

   /**
    * Uses the heuristic chosen at build time and always adds the marks.
    */
   public String wrapWithDefault(String paramString) {
      return this.wrapWithDirection(paramString, this.textDirectionHeuristic, true);
   }

   private static boolean isRtlLocale(Locale locale) {
      // getLayoutDirectionFromLocale returns View.LAYOUT_DIRECTION_RTL, which is 1, for
      // right-to-left locales.
      return TextUtils.getLayoutDirectionFromLocale(locale) == 1;
   }

   /**
    * Returns 1 for right-to-left, -1 for left-to-right and 0 when no direction is found, scanning
    * from the end of the string.
    */
   private static int getEntryDirection(String str) {
      return new TextDirectionEstimator(str, false).getBackwardDirection();
   }

   /**
    * Same result codes as getEntryDirection, but scanning from the start of the string.
    */
   private static int getExitDirection(String str) {
      return new TextDirectionEstimator(str, false).getForwardDirection();
   }

   /**
    * pos is a cursor shared by every scan and skip method; each get...Direction call resets it,
    * and the next/previous methods advance it by one char or one surrogate pair.
    */
   static class TextDirectionEstimator {
       private char currentChar;
      /**
       * Caches Character.getDirectionality for chars below U+0700 so common scripts avoid the
       * library lookup.
       */
      private static final byte[] directionalityTable = new byte[1792];
      private final boolean isHtml;
       private final int length;
       private int pos;
      private final String text;

      static {
         for(int i = 0; i < 1792; ++i) {
            directionalityTable[i] = Character.getDirectionality((char)i);
         }

      }

      TextDirectionEstimator(String text, boolean paramBoolean) {
         this.text = text;
         this.isHtml = paramBoolean;
         this.length = text.length();
      }

      /**
       * Values compared are Character.DIRECTIONALITY_* constants: 0 left-to-right, 1 and 2
       * right-to-left, 9 boundary neutral, 14/15 LRE/LRO, 16/17 RLE/RLO, 18 PDF.
       */
      int getForwardDirection() {
         this.pos = 0;
         int depth = 0;
         int embeddingDirection = 0;
         int firstNonEmptyDepth = 0;

         // Stops once a non-neutral character is found inside an embedding; at depth 0 a strong
         // character returns at once and other characters let the scan continue.
         while(this.pos < this.length && firstNonEmptyDepth == 0) {
            byte type = this.nextDirectionality();
            switch(type) {
            case 0:
               if (depth == 0) {
                  return -1;
               }
               firstNonEmptyDepth = depth;
               break;
            case 1:
            case 2:
               if (depth == 0) {
                  return 1;
               }
               firstNonEmptyDepth = depth;
               break;
            case 9:
               break;
            case 14:
            case 15:
               ++depth;
               embeddingDirection = -1;
               break;
            case 16:
            case 17:
               ++depth;
               embeddingDirection = 1;
               break;
            case 18:
               --depth;
               embeddingDirection = 0;
               break;
            // Weak and neutral characters only record their depth; at depth 0 that is still 0, so
            // the loop keeps looking.
            default:
               firstNonEmptyDepth = depth;
               break;
            }
         }

         if (firstNonEmptyDepth == 0) {
            return 0;
         }

         // The most recent embedding initiator, if no PDF followed it, wins over the character
         // itself. Example: RLE then "a" stops with firstNonEmptyDepth 1 and embeddingDirection 1,
         // so the result is right-to-left.
         if (embeddingDirection != 0) {
            return embeddingDirection;
         }

         // Walk back to the embedding that contains the first non-neutral character
         while(this.pos > 0) {
            // Scanning backwards, a PDF re-enters an embedding (depth up) and an initiator leaves
            // one; the initiator met at firstNonEmptyDepth is the one enclosing the first
            // non-neutral character.
            byte type = this.previousDirectionality();
            switch(type) {
            case 14:
            case 15:
               if (firstNonEmptyDepth == depth) {
                  return -1;
               }
               --depth;
               break;
            case 16:
            case 17:
               if (firstNonEmptyDepth == depth) {
                  return 1;
               }
               --depth;
               break;
            case 18:
               ++depth;
               break;
            }
         }

         return 0;
      }

      /**
       * result holds the depth of the last non-neutral character seen from the end. Example: RLE,
       * "a", PDF: PDF raises depth to 1, "a" sets result to 1, then RLE matches depth 1 and
       * returns 1.
       */
      int getBackwardDirection() {
         this.pos = this.length;
         int depth = 0;
         int result = 0;

         while(this.pos > 0) {
            byte type = this.previousDirectionality();
            switch(type) {
            case 0:
               if (depth == 0) {
                  return -1;
               }
               if (result == 0) {
                  result = depth;
               }
               break;
            case 1:
            case 2:
               if (depth == 0) {
                  return 1;
               }
               if (result == 0) {
                  result = depth;
               }
               break;
            case 9:
               break;
            case 14:
            case 15:
               // While result is still 0, an initiator at depth 0 also matches, so an unclosed
               // embedding after only neutrals returns its own direction.
               if (result == depth) {
                  return -1;
               }
               --depth;
               break;
            case 16:
            case 17:
               if (result == depth) {
                  return 1;
               }
               --depth;
               break;
            case 18:
               ++depth;
               break;
            default:
               if (result == 0) {
                  result = depth;
               }
               break;
            }
         }

         return 0;
      }

      private static byte directionalityOf(char c) {
         // Characters from U+0700 up fall back to the library lookup.
         return c < '\u0700' ? directionalityTable[c] : Character.getDirectionality(c);
      }

      byte nextDirectionality() {
         this.currentChar = this.text.charAt(this.pos);
         byte b;
         // A high surrogate is read as a full code point and pos skips both chars; a lone high
         // surrogate advances by one.
         if (Character.isHighSurrogate(this.currentChar)) {
            int codePoint = Character.codePointAt(this.text, this.pos);
            this.pos += Character.charCount(codePoint);
            return Character.getDirectionality(codePoint);
         } else {
            ++this.pos;
            b = directionalityOf(this.currentChar);
            if (!this.isHtml) {
               return b;
            } else if (this.currentChar == '<') {
               return this.skipTagForward();
            } else {
               return this.currentChar == '&' ? this.skipEntityForward() : b;
            }
         }
      }

      byte previousDirectionality() {
         this.currentChar = this.text.charAt(this.pos - 1);
         byte b;
         // Mirrors nextDirectionality: a low surrogate is combined with the preceding char via
         // codePointBefore.
         if (Character.isLowSurrogate(this.currentChar)) {
            int codePoint = Character.codePointBefore(this.text, this.pos);
            this.pos -= Character.charCount(codePoint);
            return Character.getDirectionality(codePoint);
         } else {
            --this.pos;
            b = directionalityOf(this.currentChar);
            if (!this.isHtml) {
               return b;
            } else if (this.currentChar == '>') {
               return this.skipTagBackward();
            } else {
               return this.currentChar == ';' ? this.skipEntityBackward() : b;
            }
         }
      }

      /**
       * Called with pos just past '<'. Quoted attribute values are skipped so a '>' inside quotes
       * does not end the tag; returns 12 (whitespace) once '>' is found.
       */
      private byte skipTagForward() {
         int savedPos = this.pos;

         while(this.pos < this.length) {
            this.currentChar = this.text.charAt(this.pos++);
            if (this.currentChar == '>') {
               return 12;
            }

            if (this.currentChar == '"' || this.currentChar == '\'') {
               char quoteChar = this.currentChar;

               while(this.pos < this.length) {
                  this.currentChar = this.text.charAt(this.pos++);
                  if (this.currentChar == quoteChar) {
                     break;
                  }
               }
            }
         }

         // No closing '>' means this was not a tag: pos returns to just after '<' and the '<'
         // counts as an other-neutral (13).
         this.pos = savedPos;
         this.currentChar = '<';
         return 13;
      }

      private byte skipTagBackward() {
         int savedPos = this.pos;

         while(this.pos > 0) {
            this.currentChar = this.text.charAt(--this.pos);
            if (this.currentChar == '<') {
               return 12;
            }

            // Reaching another '>' before a '<' means the original '>' did not close a tag.
            if (this.currentChar == '>') {
               break;
            }

            if (this.currentChar == '"' || this.currentChar == '\'') {
               char quoteChar = this.currentChar;

               while(this.pos > 0) {
                  this.currentChar = this.text.charAt(--this.pos);
                  if (this.currentChar == quoteChar) {
                     break;
                  }
               }
            }
         }

         this.pos = savedPos;
         this.currentChar = '>';
         return 13;
      }

      /**
       * Consumes up to and including ';', or to the end of text if none, and always reports
       * whitespace.
       */
      private byte skipEntityForward() {
         while(this.pos < this.length) {
            this.currentChar = this.text.charAt(this.pos++);
            if (this.currentChar == ';') {
               break;
            }
         }

         return 12;
      }

      /**
       * Looks back for the '&' that opens the entity; hitting another ';' or the start restores
       * pos and treats the ';' as an other-neutral.
       */
      private byte skipEntityBackward() {
         int savedPos = this.pos;

         while(this.pos > 0) {
            this.currentChar = this.text.charAt(--this.pos);
            if (this.currentChar == '&') {
               return 12;
            }

            if (this.currentChar == ';') {
               break;
            }
         }

         this.pos = savedPos;
         this.currentChar = ';';
         return 13;
      }
   }

   public static final class Builder {
       private TextDirectionHeuristic textDirectionHeuristic;
       private int flags;
      private boolean isRtlContext;

      /**
       * Context follows the default locale's layout direction.
       */
      public Builder() {
         this.init(BidiFormatter.isRtlLocale(Locale.getDefault()));
      }

      public Builder(boolean isRtlContext) {
         this.init(isRtlContext);
      }

      private void init(boolean isRtlContext) {
         this.isRtlContext = isRtlContext;
         // Defaults match the shared instances, so build returns a shared formatter unless
         // stereoReset(false) was called.
         this.textDirectionHeuristic = BidiFormatter.DEFAULT_TEXT_DIRECTION_HEURISTIC;
         this.flags = 2;
      }

      // Sets or clears the stereo reset flag
      public BidiFormatter.Builder stereoReset(boolean stereoReset) {
         if (stereoReset) {
            this.flags |= 2;
         } else {
            // -3 is ~2, clearing only the stereo reset bit.
            this.flags &= -3;
         }

         return this;
      }

      private static BidiFormatter getFormatter(boolean isRtlContext) {
         return isRtlContext ? BidiFormatter.rtlFormatter : BidiFormatter.ltrFormatter;
      }

      /**
       * Flags equal to 2 and the default heuristic select ltrFormatter or rtlFormatter; anything
       * else allocates a new formatter.
       */
      public BidiFormatter build() {
         return this.flags == 2 && this.textDirectionHeuristic == BidiFormatter.DEFAULT_TEXT_DIRECTION_HEURISTIC ? getFormatter(this.isRtlContext) : new BidiFormatter(this.isRtlContext, this.flags, this.textDirectionHeuristic);
      }
   }
}
