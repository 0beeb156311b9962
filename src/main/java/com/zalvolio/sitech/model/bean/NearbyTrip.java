/*
 * Models a response with a code, a message and a list of trip records, each holding start and stop
 * addresses, times, odometer readings, distance and averages. Info is a non-static inner class,
 * and unlike MapTrip neither class implements Serializable.
 */
package com.zalvolio.sitech.model.bean;

import java.util.List;

public class NearbyTrip
{
	private String code;
	private List<Info> data;
	private String message;
	
	public String getCode()
	{
		return code;
	}

	public List<Info> getData()
	{
		return data;
	}

	public String getMessage()
	{
		return message;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public void setData(List<Info> data)
	{
		this.data = data;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	/**
	 * Instances need an enclosing NearbyTrip, as in nearby.new Info(), because the class is not
	 * static.
	 */
	public class Info
	{
		/**
		 * Numeric measures are strings and pass through unparsed.
		 */
		private String averagePowerConsumption;
		private String averageSpeed;
		private String distance;
		private String endOdometer;
		/**
		 * Times default to 0 when never set, since they are primitive longs.
		 */
		private long endTime;
		/**
		 * One flag backs four accessors: getIsMaster and isMaster both read it, and setIsMaster
		 * and setMaster both write it, so either pair gives the same result.
		 */
		private boolean isMaster;
		private String startAdress;
		private String startOdometer;
		private long startTime;
		private String stopAdress;
		private String tripId;
		private String tripName;
		private String vin;

		public String getAveragePowerConsumption() {
			return averagePowerConsumption;
		}

		public String getAverageSpeed() {
			return averageSpeed;
		}

		public String getDistance() {
			return distance;
		}

		public String getEndOdometer() {
			return endOdometer;
		}

		public long getEndTime() {
			return endTime;
		}

		public boolean getIsMaster() {
			return isMaster;
		}

		public String getStartAdress() {
			return startAdress;
		}

		public String getStartOdometer() {
			return startOdometer;
		}

		public long getStartTime() {
			return startTime;
		}

		public String getStopAdress() {
			return stopAdress;
		}

		public String getTripId() {
			return tripId;
		}

		public String getTripName() {
			return tripName;
		}

		public String getVin() {
			return vin;
		}

		public boolean isMaster() {
			return isMaster;
		}

		public void setAveragePowerConsumption(String averagePowerConsumption) {
			this.averagePowerConsumption = averagePowerConsumption;
		}

		public void setAverageSpeed(String averageSpeed) {
			this.averageSpeed = averageSpeed;
		}

		public void setDistance(String distance) {
			this.distance = distance;
		}

		public void setEndOdometer(String endOdometer) {
			this.endOdometer = endOdometer;
		}

		public void setEndTime(long endTime) {
			this.endTime = endTime;
		}

		public void setIsMaster(boolean isMaster) {
			this.isMaster = isMaster;
		}

		public void setMaster(boolean master) {
			isMaster = master;
		}

		public void setStartAdress(String startAdress) {
			this.startAdress = startAdress;
		}

		public void setStartOdometer(String startOdometer) {
			this.startOdometer = startOdometer;
		}

		public void setStartTime(long startTime) {
			this.startTime = startTime;
		}

		public void setStopAdress(String stopAdress) {
			this.stopAdress = stopAdress;
		}

		public void setTripId(String tripId) {
			this.tripId = tripId;
		}

		public void setTripName(String tripName) {
			this.tripName = tripName;
		}

		public void setVin(String vin) {
			this.vin = vin;
		}
	}
}
