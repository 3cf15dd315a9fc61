/*
 * Samples per-core CPU load and current clock speeds on each tick of a periodic monitor, and
 * dispatches each when its type is flagged. onStart counts cores and sizes the per-core history.
 * Each tick reads /proc/stat, picks one row per core, and turns the change in busy and idle
 * counters since the previous tick into a load fraction. Frequencies come from each core's cpufreq
 * file. The history arrays carry state between ticks and are dropped in onDestroy.
 */
package app.core;

import android.annotation.SuppressLint;

import com.ixnevan.corelib.logging.Logging;

import java.util.List;

class CpuObserver extends ToggledObserver
{
  public CpuObserver(AuthCallback authCallback)
  {
    super(authCallback, new SystemInfoType[] { SystemInfoType.CpuUsage, SystemInfoType.CpuFrequency  });
  }

  @Override
  protected MonitorBase createMonitor()
  {
    return new CpuUsageSampler();
  }

  class CpuUsageSampler extends PeriodicMonitor
  {
    /**
     * Fixed in onStart; it is the length of the history arrays and of every dispatched array.
     */
    private int cpuCount;
    private long[] prevIdle;
    private long[] prevTotal;

    public CpuUsageSampler()
    {
    }

    @Override
    protected void onStart()
    {
      cpuCount = countCpus();

      prevIdle = new long[cpuCount];
      prevTotal = new long[cpuCount];

      super.onStart();
    }

    @Override
    protected void onStop2()
    {
      super.onStop2();
    }

    @Override
    protected void onDestroy()
    {
      super.onDestroy();

      prevIdle = null;
      prevTotal = null;
    }

    @Override
    protected void onTick()
    {
      float[] usage;
      if(CpuObserver.this.isFlagSet(SystemInfoType.CpuUsage))
      {
        usage = readCpuUsage();
        if(usage != null)
        {
          FloatArrayValue value = new FloatArrayValue(usage);
          CpuObserver.this.dispatch(SystemInfoType.CpuUsage, value);
        }
      }
      if(CpuObserver.this.isFlagSet(SystemInfoType.CpuFrequency))
      {
        int[] frequencies = readCpuFrequencies();
        if(frequencies != null)
        {
          IntArrayValue value = new IntArrayValue(frequencies);
          CpuObserver.this.dispatch(SystemInfoType.CpuFrequency, value);
        }
      }
    }

    private float[] readCpuUsage()
    {
      List<String> lines = ByteEncoder.readFile("/proc/stat");

      if(lines != null)
      {
        if(lines.size() == 0)
        {
          return null;
        }
      }
      else
      {
        return null;
      }

      String[] data = new String[cpuCount];

      // With one core the aggregate first row is used, with runs of spaces collapsed so split(" ")
      // yields one column per field.
      if(cpuCount == 1)
      {
        data[0] = lines.get(0).replaceAll(" +", " ");
      }
      else if(cpuCount > 1)
      {
        // With several cores row 0 is the aggregate and is skipped, so core i is row i+1.
        for(int i = 0 ; i < cpuCount; ++i)
        {
          data[i] = lines.get(i + 1);
        }
      }

      float[] result = new float[cpuCount];
      int index;
      for(int i = 0; i < cpuCount; ++i)
      {
        index = parseCpuIndex(data[i]);
        // Rows with no usable index are skipped, leaving 0 in that slot.
        if(index < 0 || index >= cpuCount)
        {
          continue;
        }
        result[index] = computeUsage(data[i], index);
      }

      return result;
    }

    private int parseCpuIndex(String data)
    {
      if(data == null)
      {
        return -1;
      }



      // check is data is a valid cpu row
      if(cpuCount == 1 && data.matches("cpu\\s+.*"))
      {
        return 0;
      }
      else if(cpuCount > 1 && data.matches("cpu[0-9]+.*"))
      {
        // extract the number directly in order to not instantiate a pattern/matcher
        try
        {
          // The index is the digits between "cpu" and the first space, so "cpu12 345 ..." gives
          // 12. A row with no space makes substring throw, giving -1.
          return Integer.parseInt(data.substring(3, data.indexOf(' ')));
        }
        catch(IndexOutOfBoundsException e)
        {
          Logging.error("ObserverCpu", "IndexOutOfBoundsException: " + e.getMessage());
          return -1;
        }
        catch(NumberFormatException e)
        {
          Logging.error("ObserverCpu", "NumberFormatException: " + e.getMessage());
          return -1;
        }
      }

      // data is not a valid row
      return -1;
    }

    private float computeUsage(String data, int index)
    {
      // fetch data
      String[] columns = data.split(" ");

      // A row with too few columns gives 0 and leaves the history untouched.
      if(columns.length < 8)
      {
        return 0;
      }

      // Column 4 is idle time; the value named total sums columns 1, 2, 3, 5, 6 and 7, the busy
      // time.
      long idle = Long.parseLong(columns[4]);
      long total = Long.parseLong(columns[1]) + Long.parseLong(columns[2])
          + Long.parseLong(columns[3]) + Long.parseLong(columns[5])
          + Long.parseLong(columns[6]) + Long.parseLong(columns[7]);

      // calculate usage
      float dTotal = total - prevTotal[index];
      // This denominator is busy delta plus idle delta, so usage is busy over elapsed time.
      // Previous busy 100 and idle 300, now 150 and 350, give 50 / 100 = 0.5. On the first tick
      // the history is zero, so the value spans all counted time.
      float dIdle = total + idle - (prevTotal[index] + prevIdle[index]);
      float usage = dTotal / dIdle;

      // save data for next loop
      prevIdle[index] = idle;
      prevTotal[index] = total;

      // If neither counter moved, 0/0 is NaN and 0 is reported.
      return nanToZero(usage);
    }

    private float nanToZero(float value)
    {
      return Float.isNaN(value) ? 0f : value;
    }

    private int countCpus()
    {
      List<String> lines = ByteEncoder.execCommand("ls /sys/devices/system/cpu");
      if(lines == null)
      {
        return 1;
      }

      int cores = 0;
      for(String line : lines)
      {
        // check if line is a core
        if(!line.matches("cpu[0-9]+.*"))
        {
          continue;
        }
        ++cores;
      }

      // Entries cpu0 to cpu7 count as 8 cores and names like cpufreq do not match; no match or a
      // failed listing falls back to 1.
      return (cores == 0 ? 1 : cores);
    }

    @SuppressLint("DefaultLocale")
    private int[] readCpuFrequencies()
    {
      int[] frequencies = new int[cpuCount];
      List<String> result;
      int freq;

      for(int i = 0; i < cpuCount; ++i)
      {
        result = ByteEncoder.execCommand(String.format("cat /sys/devices/system/cpu/cpu%d/cpufreq/scaling_cur_freq", i));
        if(result == null || result.isEmpty())
        {
          continue;
        }
        try
        {
          freq = Integer.parseInt(result.get(0));
        }
        catch(NumberFormatException e)
        {
          freq = -1;
          Logging.error("ObserverCpu", "NumberFormatException in findCpuFrequency(): " + e.getMessage());
        }
        // scaling_cur_freq is in kHz, so this gives MHz. A parse failure's -1 becomes 0 by integer
        // division, and a core with no output stays 0.
        frequencies[i] = freq / 1000;
      }

      return frequencies;
    }
  }

}
