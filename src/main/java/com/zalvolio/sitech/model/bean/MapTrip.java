/*
 * Models a response carrying a code, a message and a list of trip records, each holding start and
 * stop addresses, times, odometer readings, distance and averages. Trip is a non-static inner
 * class, so every entry is tied to a MapTrip instance, and both classes are Serializable so the
 * whole response can pass through Java serialization together.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MapTrip implements Serializable
{
	private String code;
	/**
	 * Kept by reference and null until setData is called.
	 */
	private ArrayList<Trip> data;
	private String message;
	
	public String getCode()
	{
		return code;
	}

	public ArrayList<Trip> getData()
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

	public void setData(ArrayList<Trip> data)
	{
		this.data = data;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	/**
	 * Creating a Trip outside MapTrip needs an enclosing instance, as in response.new Trip(), and
	 * serializing a Trip also writes that enclosing response.
	 */
	public class Trip implements Serializable
	{
		/**
		 * Distance, speed, consumption and odometer values are held as strings and passed through
		 * unparsed, so any arithmetic on them needs parsing by the caller.
		 */
		private String averagePowerConsumption;
		private String averageSpeed;
		private String distance;
		private String endOdometer;
		/**
		 * Times are primitive longs, so an unset time reads as 0 rather than null.
		 */
		private long endTime;
		private boolean master;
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

		/**
		 * The boolean is read through getMaster rather than an is-prefixed getter.
		 */
		public boolean getMaster() {
			return master;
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

		public void setMaster(boolean master) {
			this.master = master;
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
