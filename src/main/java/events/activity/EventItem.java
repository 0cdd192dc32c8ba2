package events.activity;

import java.util.ArrayList;
import java.util.Date;

/**
 * An event of the events service, ordered by its start date. Its id is its place in the
 * service's list.
 */
public class EventItem implements Comparable<EventItem> {

	private final int id;
	private String title;
	private String description;
	private Date startDate;
	private Date endDate;
	private String startDateString;
	private String state;
	private String city;
	private ArrayList<String> listSpecialist = new ArrayList<String>();

	public EventItem(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getStartDateString() {
		return startDateString;
	}

	public void setStartDateString(String startDateString) {
		this.startDateString = startDateString;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setListSpecialist(ArrayList<String> listSpecialist) {
		this.listSpecialist = listSpecialist;
	}

	/** Whether the event is tagged with the speciality. */
	public boolean isSpecialistExist(String specialist) {
		return listSpecialist.contains(specialist);
	}

	/** Earlier start first; an event without a start date comes first. */
	@Override
	public int compareTo(EventItem another) {
		if (startDate == null || another.startDate == null) {
			return startDate == another.startDate ? 0 : startDate == null ? -1 : 1;
		}
		return startDate.compareTo(another.startDate);
	}
}
