/*
 * Holds a name, start and stop time strings and a record count, set through the constructor or the
 * setters. Equality and hashing use only the start, stop and count, so summaries that differ only
 * in name compare equal and hash alike, while toString includes the name.
 */
package unnamed;

import java.util.Objects;

public final class RecordSummary {

  private String name = null;
  private String startTime = null;
  private String stopTime = null;
  /**
   * Stays -1 until the four-argument constructor or setNumRecords sets it.
   */
  private int numRecords = -1;

  public RecordSummary() {
  }

  public RecordSummary(final String name, 
                       final String startTime, 
                       final String stopTime, 
                       final int numRecords) {
    setName(name);
    setStartTime(startTime);
    setStopTime(stopTime);
    setNumRecords(numRecords);
  }

  @Override
  public String toString() {
    return this.name + " : " +
            "start-" + this.startTime + ", " +
            "stop-" + this.stopTime + ", " + 
            "numRecords-" + this.numRecords;
  }

  @Override
  public int hashCode() {
    // Seed 3 with multiplier 73 over start, stop and count; with both times null and a count of 0
    // the steps give 219, 15987, then 1167051.
    int hash = 3;
    hash = 73 * hash + Objects.hashCode(this.startTime);
    hash = 73 * hash + Objects.hashCode(this.stopTime);
    hash = 73 * hash + this.numRecords;
    return hash;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    // Requires the exact same class; name is left out to stay consistent with hashCode.
    if (getClass() != obj.getClass()) {
      return false;
    }
    final RecordSummary other = (RecordSummary) obj;
    if (!Objects.equals(this.startTime, other.startTime)) {
      return false;
    }
    if (!Objects.equals(this.stopTime, other.stopTime)) {
      return false;
    }
    if (this.numRecords != other.numRecords) {
      return false;
    }
    return true;
  }

  public final void setStartTime(final String startTime) {
    this.startTime = startTime;
  }

  public final void setStopTime(final String stopTime) {
    this.stopTime = stopTime;
  }

  public final void setName(final String name) {
    this.name = name;
  }

  public final void setNumRecords(final int numRecords) {
    this.numRecords = numRecords;
  }

  public final String getStartTime() {
    return this.startTime;
  }

  public final String getStopTime() {
    return this.stopTime;
  }

  public final String getName() {
    return this.name;
  }

  public final int getNumRecords() {
    return this.numRecords;
  }
}
