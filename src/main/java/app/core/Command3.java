package app.core;

import android.util.SparseArray;

import com.ixnevan.corelib.logging.Logging;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class Command3 {
   protected static AtomicInteger counter = new AtomicInteger();
   protected final byte commandByte;
   protected final Map<Byte, byte[]> params;
   public static final IntSerializer intSerializer = new IntSerializer();
   public static final LongSerializer longSerializer = new LongSerializer();
   public static final StringSerializer stringSerializer = new StringSerializer();

   public static int nextId() {
      return counter.incrementAndGet();
   }

   protected Command3(byte cmdType) {
      this.commandByte = cmdType;
      this.params = new HashMap<>();
      this.initCommandType();
   }

   protected Command3(byte cmdType, Map<Byte, byte[]> params) {
      this.commandByte = cmdType;
      this.params = params;
      if(this.getCommandType() == Command3.CommandType.CC_Undefined) {
         this.initCommandType();
      }

   }

   private void initCommandType() {
      Command3.CommandType type = Command3.CommandType.CC_Undefined;
      if(this instanceof DecodedCommand) {
         type = Command3.CommandType.TVCommand;
      } else if(this instanceof TVCommand) {
         type = Command3.CommandType.MeetingCommand;
      } else if(this instanceof BuddyCommand2) {
         type = Command3.CommandType.BuddyCommand;
      } else if(this instanceof RSCommand) {
         type = Command3.CommandType.RemoteSupport;
      } else if(this instanceof MeetingAuthenticateCommand) {
         type = Command3.CommandType.MeetingAuthenticationCommand;
      }

      byte[] bytes = new byte[]{type.getValue()};
      this.params.put(Command3.ParamId.CommandClass.getId(), bytes);
   }

   public final Command3.CommandType getCommandType() {
      Command3.ByteParam type = this.getByte(Command3.ParamId.CommandClass);
      return type.length > 0?Command3.CommandType.fromValue(type.value):Command3.CommandType.CC_Undefined;
   }

   @Override
   public String toString() {
      return "BCommand cmdtype=" + this.commandByte + this.paramsToString();
   }

   public byte getCommandCode() {
      return this.commandByte;
   }

   public final void setBytes(Command3.ParamKey key, byte[] value) {
      this.params.put(key.getId(), value);
   }

   public final Command3.BytesParam getBytes(Command3.ParamKey key) {
      byte[] data = this.params.get(key.getId());
      return data == null?Command3.BytesParam.EMPTY:new Command3.BytesParam(data.length, data);
   }

   public final void setInt(Command3.ParamKey key, int i) {
      this.params.put(key.getId(), ByteEncoder.intToBytes(i));
   }

   public final Command3.IntParam getInt(Command3.ParamKey key) {
      byte[] data = this.params.get(key.getId());
      if(data == null) {
         return Command3.IntParam.EMPTY;
      } else {
         assert 4 == data.length;

         return Command3.IntParam.of(ByteEncoder.readIntLE(data, 0));
      }
   }

   public final void setShort(Command3.ParamKey key, short i) {
      ByteBuffer buf = ByteBuffer.allocate(2);
      buf.order(ByteOrder.LITTLE_ENDIAN);
      buf.putShort(i);
      this.params.put(key.getId(), buf.array());
   }

   public final Command3.ShortParam getShort(Command3.ParamKey key) {
      byte[] data = this.params.get(key.getId());
      if(data == null) {
         return Command3.ShortParam.EMPTY;
      } else {
         assert 2 == data.length;

         ByteBuffer buf = ByteBuffer.wrap(data);
         buf.order(ByteOrder.LITTLE_ENDIAN);
         return new Command3.ShortParam(2, buf.getShort());
      }
   }

   public final void setLong(Command3.ParamKey key, long i) {
      ByteBuffer buf = ByteBuffer.allocate(8);
      buf.order(ByteOrder.LITTLE_ENDIAN);
      buf.putLong(i);
      this.params.put(key.getId(), buf.array());
   }

   public final Command3.LongParam getLong(Command3.ParamKey key) {
      byte[] data = this.params.get(key.getId());
      if(data == null) {
         return Command3.LongParam.EMPTY;
      } else {
         assert 8 == data.length;

         ByteBuffer buf = ByteBuffer.wrap(data);
         buf.order(ByteOrder.LITTLE_ENDIAN);
         return new Command3.LongParam(8, buf.getLong());
      }
   }

   public final void setByte(Command3.ParamKey key, byte i) {
      byte[] data = new byte[]{i};
      this.params.put(key.getId(), data);
   }

   public final Command3.ByteParam getByte(Command3.ParamKey key) {
      byte[] data = this.params.get(key.getId());
      if(data == null) {
         return Command3.ByteParam.EMPTY;
      } else {
         assert 1 == data.length;

         return Command3.ByteParam.of(data[0]);
      }
   }

   public final void setNullTerminatedString(Command3.ParamKey key, String s) {
      byte[] data = ByteEncoder.encodeUtf16Le(s + '\u0000');
      this.params.put(key.getId(), data);
   }

   public final void setString(Command3.ParamKey key, String s) {
      byte[] data = ByteEncoder.encodeUtf8(s);
      this.params.put(key.getId(), data);
   }

   public final Command3.StringParam getNullTerminatedString(Command3.ParamKey key) {
      byte[] data = this.params.get(key.getId());
      if(data != null) {
         String buf = ByteEncoder.decodeUtf16Le(data);
         if(buf.length() > 0 && buf.charAt(buf.length() - 1) == 0) {
            buf = buf.substring(0, buf.length() - 1);
         }

         return new Command3.StringParam(buf.length(), buf);
      } else {
         return Command3.StringParam.EMPTY;
      }
   }

   public final Command3.StringParam getString(Command3.ParamKey key) {
      byte[] data = this.params.get(key.getId());
      if(data != null) {
         String buf = ByteEncoder.decodeUtf8(data);
         if(buf.length() > 0 && buf.charAt(buf.length() - 1) == 0) {
            buf = buf.substring(0, buf.length() - 1);
         }

         return new Command3.StringParam(buf.length(), buf);
      } else {
         return Command3.StringParam.EMPTY;
      }
   }

   public final void setBool(Command3.ParamKey key, boolean b) {
      byte[] data = new byte[]{(byte)(b?1:0)};
      this.params.put(key.getId(), data);
   }

   public final Command3.BoolParam getBool(Command3.ParamKey key) {
      byte[] data = this.params.get(key.getId());
      if(data == null) {
         return Command3.BoolParam.EMPTY;
      } else {
         assert 1 == data.length;

         return data[0] == 0?Command3.BoolParam.FALSE:Command3.BoolParam.TRUE;
      }
   }

   // Each element is written as a little-endian length prefix followed by its bytes.
   public final <T> void setVector(Command3.ParamKey key, ArrayList<T> vector, Command3.Serializer<T> serializer) {
      if(!vector.isEmpty()) {
         int totalSize = 0;
         ArrayList<byte[]> bytes = new ArrayList<>(vector.size());
         Iterator<T> bb = vector.iterator();

         while(bb.hasNext()) {
            T e = bb.next();
            byte[] eBytes = serializer.serialize(e);
            if(eBytes != null) {
               bytes.add(eBytes);
               totalSize += eBytes.length + 4;
            }
         }

         ByteBuffer buf = ByteBuffer.allocate(totalSize);
         buf.order(ByteOrder.LITTLE_ENDIAN);
         Iterator<byte[]> bytesIterator = bytes.iterator();

         while(bytesIterator.hasNext()) {
            byte[] b = bytesIterator.next();
            buf.putInt(b.length);
            buf.put(b);
         }

         this.params.put(key.getId(), buf.array());
      }
   }

   public final <T> ArrayList<T> getVector(Command3.ParamKey key, Command3.Deserializer<T> deserializer) {
      byte[] bytes = this.params.get(key.getId());
      if(bytes == null) {
         return null;
      } else {
         ArrayList<T> vector = new ArrayList<>();
         ByteBuffer buf = ByteBuffer.wrap(bytes);
         buf.order(ByteOrder.LITTLE_ENDIAN);

         try {
            while(buf.hasRemaining()) {
               int length = buf.getInt();
               T element = deserializer.deserialize(buf, length);
               if(element != null) {
                  vector.add(element);
               }
            }

            return vector;
         } catch (BufferUnderflowException e) {
            Logging.error("TV_BCommand", "getParamVector() param=" + key + " " + e.getMessage());
            return null;
         }
      }
   }

   public final <T> ArrayList<T> getVectorPod(Command3.ParamKey key, Command3.Deserializer<T> deserializer, int podSize) {
      byte[] bytes = this.params.get(key.getId());
      if(bytes == null) {
         return null;
      } else if(bytes.length % podSize != 0) {
         Logging.error("TV_BCommand", "getParamVectorPOD(): invalid length.");
         return null;
      } else {
         ArrayList<T> vector = new ArrayList<>();
         ByteBuffer buf = ByteBuffer.wrap(bytes);
         buf.order(ByteOrder.LITTLE_ENDIAN);

         try {
            while(buf.hasRemaining()) {
               T element = deserializer.deserialize(buf, podSize);
               if(element != null) {
                  vector.add(element);
               }
            }

            return vector;
         } catch (BufferUnderflowException e) {
            Logging.error("TV_BCommand", "getParamVectorPOD() param=" + key + " " + e.getMessage());
            return null;
         }
      }
   }

   protected String paramsToString() {
      StringBuilder sb = new StringBuilder();
      sb.append(" params[ ");
      Iterator<Map.Entry<Byte, byte[]>> iterator = this.params.entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry<Byte, byte[]> entry = iterator.next();
         sb.append(entry.getKey());
         sb.append(':');
         sb.append((entry.getValue()).length);
         sb.append("b ");
      }

      return sb.append(']').toString();
   }

   // Layout: command byte, param count, then per param its id, a little-endian length and the data.
   public final byte[] toBytes() {
      int totalSize = 2;

      Map.Entry<Byte, byte[]> bb;
      for(Iterator<Map.Entry<Byte, byte[]>> bytes = this.params.entrySet().iterator(); bytes.hasNext(); totalSize += 1 + 4 + (bb.getValue()).length) {
         bb = bytes.next();
      }

      ByteBuffer buf = ByteBuffer.allocate(totalSize);
      buf.order(ByteOrder.LITTLE_ENDIAN);
      buf.put(this.commandByte);
      buf.put((byte)this.params.size());
      Iterator<Map.Entry<Byte, byte[]>> iterator = this.params.entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry<Byte, byte[]> entry = iterator.next();
         buf.put(((Byte)entry.getKey()).byteValue());
         byte[] bytes1 = entry.getValue();
         buf.putInt(bytes1.length);
         buf.put(bytes1);
      }

      return buf.array();
   }

   @Override
   public boolean equals(Object o) {
      if(o instanceof Command3) {
         Command3 oCmd = (Command3)o;
         if(this.commandByte != oCmd.commandByte) {
            return false;
         } else {
            Set<Map.Entry<Byte, byte[]>> set1 = this.params.entrySet();
            Set<Map.Entry<Byte, byte[]>> set2 = oCmd.params.entrySet();
            if(set1.size() != set2.size()) {
               return false;
            } else {
               Iterator<Map.Entry<Byte, byte[]>> iter1 = set1.iterator();
               Iterator<Map.Entry<Byte, byte[]>> iter2 = set2.iterator();

               while(iter1.hasNext()) {
                  Map.Entry<Byte, byte[]> param1 = iter1.next();
                  Map.Entry<Byte, byte[]> param2 = iter2.next();
                  if(param1.getKey() != param2.getKey()) {
                     return false;
                  }

                  byte[] value1 = param1.getValue();
                  byte[] value2 = param2.getValue();
                  if(value1.length != value2.length) {
                     return false;
                  }

                  for(int i = 0; i < value1.length; ++i) {
                     if(value1[i] != value2[i]) {
                        return false;
                     }
                  }
               }

               return true;
            }
         }
      } else {
         return false;
      }
   }

   public interface CommandFactory {
      Command3 create(byte cmdType);

      Command3 create(byte cmdType, Map<Byte, byte[]> params);
   }

   public static class CommandFactoryImpl implements Command3.CommandFactory {
      @Override
      public Command3 create(byte cmdType) {
         return new Command3(cmdType);
      }

      @Override
      public Command3 create(byte commandByte, Map<Byte, byte[]> params) {
         return new Command3(commandByte, params);
      }
   }

   public static class StringSerializer implements Command3.Serializer<String>, Command3.Deserializer {
      private StringSerializer() {
      }

      @Override
      public final byte[] serialize(String value) {
         return ByteEncoder.encodeUtf16Le(value + '\u0000');
      }

      public final String readString(ByteBuffer buf, int length) {
         int remaining = buf.remaining();
         if(length <= remaining) {
            byte[] data = new byte[length];
            buf.get(data);
            String result = ByteEncoder.decodeUtf16Le(data);
            if(result.length() > 0 && result.charAt(result.length() - 1) == 0) {
               result = result.substring(0, result.length() - 1);
            }

            return result;
         } else {
            Logging.error("StringDeserializer", "invalid length=" + length + "(remaining length= " + remaining + ")");
            return null;
         }
      }

      @Override
      public Object deserialize(ByteBuffer buf, int length) {
         return this.readString(buf, length);
      }
   }

   public static class LongSerializer implements Command3.Serializer<Long>, Command3.Deserializer {
      private LongSerializer() {
      }

      @Override
      public final byte[] serialize(Long value) {
         return ByteEncoder.longToBytes(value.longValue());
      }

      public final Long readLong(ByteBuffer buf, int length) {
         if(length == 8) {
            return Long.valueOf(buf.getLong());
         } else {
            Logging.error("TV_LongDeserializer", "invalid length=" + length);
            return null;
         }
      }

      @Override
      public Object deserialize(ByteBuffer buf, int length) {
         return this.readLong(buf, length);
      }
   }

   public static class IntSerializer implements Command3.Serializer<Integer>, Command3.Deserializer {
      private IntSerializer() {
      }

      @Override
      public final byte[] serialize(Integer value) {
         return ByteEncoder.intToBytes(value.intValue());
      }

      public final Integer readInt(ByteBuffer buf, int length) {
         if(length == 4) {
            return Integer.valueOf(buf.getInt());
         } else {
            Logging.error("TV_IntDeserializer", "invalid length=" + length);
            return null;
         }
      }

      @Override
      public Object deserialize(ByteBuffer buf, int length) {
         return this.readInt(buf, length);
      }
   }

   public interface Deserializer<T> {
      T deserialize(ByteBuffer buf, int length);
   }

   public interface Serializer<T> {
      byte[] serialize(T value);
   }

   public enum CommandType {
      CC_Undefined(0),
      ControlCommand(1),
      SessionCommand(2),
      BuddyCommand(3),
      TVCommand(4),
      ServerCommand(5),
      MeetingCommand(6),
      RouterCommand(7),
      MeetingAuthenticationCommand(8),
      CongestionControlCommand(9),
      MasterResponse(10),
      RouterControlCommand(11),
      RemoteSupport(12);

      static final int typeCount = values().length;
      private static final Command3.CommandType[] byValue = new Command3.CommandType[typeCount + 1];
      private final byte value;

      private CommandType(int value) {
         this.value = (byte)value;
      }

      public final byte getValue() {
         return this.value;
      }

      public static Command3.CommandType fromValue(byte value) {
         int index = value & 255;
         return index > typeCount?CC_Undefined:byValue[index];
      }

      static {
         for(Command3.CommandType type : values()) {
            byValue[type.getValue()] = type;
         }

      }
   }

   public enum ParamId implements Command3.ParamKey {
      CommandEmpty(0),
      CommandNumber(255),
      CommandClass(254),
      InterProcessDestination(253),
      TeamViewerSessionID(252),
      Priority(251),
      ResponseToCommandNr(250),
      EncryptionLevel(249),
      SenderParticipantID(248),
      TargetParticipantID(247),
      StreamID(246),
      KnownStream(245),
      StreamFlags(244),
      InterProcessSource(243),
      WindowsSessionID(242),
      AcknowlegeDesired(241),
      ForceDefaultBehaviour(240);

      private final byte value;

      private ParamId(int value) {
         this.value = (byte)value;
      }

      @Override
      public final byte getId() {
         return this.value;
      }
   }

   public interface ParamKey {
      byte getId();
   }

   public static final class LongParam {
      public static final Command3.LongParam EMPTY = new Command3.LongParam(0, 0L);
      public final int length;
      public final long value;

      private LongParam(int length, long value) {
         this.length = length;
         this.value = value;
      }
   }

   public static final class IntParam {
      private static final SparseArray<Command3.IntParam> cache = new SparseArray(32);
      public static final Command3.IntParam EMPTY;
      public final int length;
      public final int value;

      public static final Command3.IntParam of(int key) {
         Command3.IntParam result = (Command3.IntParam)cache.get(key);
         return result == null?new Command3.IntParam(4, key):result;
      }

      private IntParam(int length, int value) {
         this.length = length;
         this.value = value;
      }

      public boolean isFourBytes() {
         return this.length == 4;
      }

      static {
         for(int i = 0; i < 32; ++i) {
            cache.put(i, new Command3.IntParam(4, i));
         }

         EMPTY = new Command3.IntParam(0, 0);
      }
   }

   public static final class ShortParam {
      public static final Command3.ShortParam EMPTY = new Command3.ShortParam(0, (short)0);
      public final int length;
      public final short value;

      private ShortParam(int length, short value) {
         this.length = length;
         this.value = value;
      }
   }

   public static final class ByteParam {
      private static final SparseArray<Command3.ByteParam> cache = new SparseArray(16);
      public static final Command3.ByteParam EMPTY;
      public final int length;
      public final byte value;

      public static final Command3.ByteParam of(byte key) {
         Command3.ByteParam result = (Command3.ByteParam)cache.get(key);
         return result == null?new Command3.ByteParam(1, key):result;
      }

      private ByteParam(int length, byte value) {
         this.length = length;
         this.value = value;
      }

      static {
         for(byte i = 0; i < 16; ++i) {
            cache.put(i, new Command3.ByteParam(1, i));
         }

         EMPTY = new Command3.ByteParam(0, (byte)0);
      }
   }

   public static final class BoolParam {
      public static final Command3.BoolParam EMPTY = new Command3.BoolParam(0, false);
      public static final Command3.BoolParam FALSE = new Command3.BoolParam(1, false);
      public static final Command3.BoolParam TRUE = new Command3.BoolParam(1, true);
      public final int length;
      public final boolean value;

      private BoolParam(int length, boolean value) {
         this.length = length;
         this.value = value;
      }
   }

   public static class StringParam extends Command3.Value<String> {
      public static final Command3.StringParam EMPTY = new Command3.StringParam(0, "");

      private StringParam(int length, String value) {
         super(length, value);
      }
   }

   public static class BytesParam extends Command3.Value<byte[]> {
      public static final Command3.BytesParam EMPTY = new Command3.BytesParam(0, null);

      private BytesParam(int length, byte[] value) {
         super(length, value);
      }
   }

   public static class Value<S> {
      public final int length;
      public final S value;

      private Value(int length, S value) {
         this.length = length;
         this.value = value;
      }
   }
}
