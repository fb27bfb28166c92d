/*
 * Holds the app's catalogue state, parsed from property-list dictionaries and a JSON search reply:
 * the subject list, free movies, static text, the featured topic and a working list of items that
 * unit, topic and search loads each replace. Navigation state (current subject index, current unit
 * and current topic) is set through the setters. save and load copy that state between Content
 * instances, keeping the featured topic shared by reference rather than copied. canWatch decides
 * access from login, subscription flags, the featured topic and the free-movie list. Topic parses
 * one movie's dictionary, including related movies and a quiz, and can be copied, cleared and
 * asked to queue its quiz images for preloading.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import com.dd.plist.Base64;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Content {
	/**
	 * setSearchTerms swaps in a new list object, so a reference kept to this list goes stale after
	 * the next call.
	 */
	public List<String> searchTerms = new ArrayList<String>();
	/**
	 * Index into subjects; purge sets -1 to mean no subject is chosen.
	 */
	public int currentSubject;
	public Item currentUnit;
	public Topic currentTopic;
	/**
	 * setCurrentTopicToFeatured reuses this object as currentTopic, so save and load recognise the
	 * featured topic by reference.
	 */
	public Topic featuredTopic = new Topic();
	public BasicContent basicContent = new BasicContent();
	public ArrayList<Subject> subjects = new ArrayList<Subject>();
	public ArrayList<Item> items = new ArrayList<Item>();
	/**
	 * Stays null until setFreeMoviesData runs; canWatch checks for that before looping.
	 */
	public ArrayList<Topic> freeMovies;
	Content(){}
	
	/**
	 * Replaces c's items, current subject, current unit and current topic with copies of this
	 * instance's; c.purge() clears those first, and c's other fields are left as they are.
	 */
	public void save(Content c)
	{
		c.purge();
		for(int i = 0; i < this.items.size(); i++)
		{
			Item item = this.items.get(i);
			c.items.add(new Item(item));
		}
		
		c.currentUnit = this.currentUnit == null ? null : new Item(this.currentUnit);
		c.currentSubject = this.currentSubject;
		// This is an identity check, not equals: when the current topic is the featured one, c
		// receives a reference to this instance's featuredTopic rather than a copy.
		if(this.currentTopic == this.featuredTopic)
		{
			c.currentTopic = this.featuredTopic;
		}
		else if (this.currentTopic == null)
		{
			c.currentTopic = null;
		}
		else
		{
			c.currentTopic = new Topic();
			c.currentTopic.load(this.currentTopic);
		}
	}
	
	/**
	 * Mirror of save: purges this instance, then copies in c's items, current subject, current unit
	 * and current topic.
	 */
	public void load(Content c)
	{
		this.purge();
		for(int i = 0; i < c.items.size(); i++)
		{
			Item item = c.items.get(i);
			this.items.add(new Item(item));
		}
		
		this.currentUnit = c.currentUnit == null ? null : new Item(c.currentUnit);
		this.currentSubject = c.currentSubject;
		// The comparison is against this instance's featuredTopic. A Content filled by save from
		// this one holds that same reference, so a save and load round trip keeps the featured
		// topic shared while any other topic is copied.
		if(c.currentTopic == this.featuredTopic)
		{
			this.currentTopic = this.featuredTopic;
		}
		else if (c.currentTopic == null)
		{
			this.currentTopic = null;
		}
		else
		{
			this.currentTopic = new Topic();
			this.currentTopic.load(c.currentTopic);
		}
	}
	
	/**
	 * Clears only navigation state; subjects, freeMovies, featuredTopic, basicContent and
	 * searchTerms are kept.
	 */
	public void purge()
	{
		this.items.clear();
		this.currentTopic = null;
		this.currentUnit = null;
		this.currentSubject = -1;
	}
	
	/**
	 * Linear search returning the first item whose name matches ignoring case, or null; items with
	 * a null name are skipped, and a null argument matches nothing.
	 */
	public Item getItemWithName(String name)
	{
		for(int i = 0; i < this.items.size(); i++)
		{
			Item it = this.items.get(i);
			if(it.name != null && it.name.equalsIgnoreCase(name))
			{
				return it;
			}
		}
		
		return null;
	}
	
	/**
	 * subject must be a valid index into subjects; an out-of-range value makes the log lookup
	 * throw IndexOutOfBoundsException after the field has already been set.
	 */
	public void setCurrentSubject(int subject)
	{
		this.currentSubject = subject;
		Logger.write("BwainPOPHistory", "setting subject to " + this.subjects.get(subject).name + ".");
	}
	
	public void setCurrentUnit(Item unit)
	{
		// Builds a new Item from the three fields instead of keeping unit, so later reassigning
		// fields on the caller's object does not change currentUnit.
		this.currentUnit = new Item(unit.name, unit.iconUrl, unit.dataUrl);
		Logger.write("BwainPOPHistory", "setting unit to " + unit.name + ".");
	}
	
	/**
	 * dataUrl and isFeatured are written on the shared featuredTopic object, so the change is seen
	 * through both fields.
	 */
	public void setCurrentTopicToFeatured()
	{
		this.currentTopic = this.featuredTopic;
		this.currentTopic.dataUrl = DeviceManager.getFeaturedPlist();
		this.currentTopic.isFeatured = true;
	}
	
	/**
	 * Returns true when the featured topic was chosen. Otherwise builds a fresh Topic from
	 * data.item. When data has a unit, or a subject index other than -1, it stores them as the
	 * topic's defaults and records them as current on ContentManager.getInstance().content.
	 */
	public boolean setCurrentTopic(ContextDataItem data)
	{
		boolean isFeatured = false;
		if(data.isFeatured)
		{
			setCurrentTopicToFeatured();
			isFeatured = true;
		}
		else
		{
			
			this.currentTopic = new Topic();
			assert(data != null) : "data is null in setCurrentTopic";
			assert(data.item != null) : "item is null is setCurrentTopic";
			this.currentTopic.dataUrl = data.item.dataUrl;
			this.currentTopic.iconUrl = data.item.iconUrl;
			this.currentTopic.title = data.item.name;
			
			if(data.unit != null)
			{
				this.currentTopic.defaultUnitName = data.unit.name;
				this.currentTopic.defaultUnitUrl = data.unit.dataUrl;
				this.currentTopic.defaultUnitIcon = data.unit.iconUrl;
				ContentManager.getInstance().content.setCurrentUnit(data.unit);	
			}
			
			if(data.subject != -1)
			{
				// The name and units URL come from the list that setSubjectsData filled, so
				// data.subject must index it.
				this.currentTopic.defaultSubjectName = this.subjects.get(data.subject).name;
				this.currentTopic.defaultSubjectUrl = this.subjects.get(data.subject).unitsUrl;
				ContentManager.getInstance().content.setCurrentSubject(data.subject);
			}
		}
		
		return isFeatured;
	}
	
	/**
	 * Checks in order: logged in, full subscription, a name equal to the featured title, then the
	 * featured topic's related movies for explorer subscribers, then freeMovies, all ignoring
	 * case. For example, with no flags set and a free movie titled Volcanoes,
	 * canWatch("volcanoes") returns true from the last loop.
	 */
	public boolean canWatch(String name)
	{
		if(ProfileManager.getInstance().loggedIn)
		{
			return true;
		}
		else if (UpgradeManager.getInstance().hasFull)
		{
			return true;			
		}
		else if(this.featuredTopic != null && name.equalsIgnoreCase(this.featuredTopic.title))
		{
			return true;
		}
		
		// explorer subscribers may also watch the featured movie's related movies
		if(UpgradeManager.getInstance().hasExplorer)
		{
			for(int i = 0; i < this.featuredTopic.relatedMovies.size(); i++)
			{
				if(this.featuredTopic.relatedMovies.get(i).name.equalsIgnoreCase(name))
				{
					return true;
				}
			}
		}
		
		if(this.freeMovies != null)
		{
			for(int i = 0; i < this.freeMovies.size(); i++)
			{
				Topic c = this.freeMovies.get(i);
	
				if(name.equalsIgnoreCase(c.title))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * A null dictionary leaves everything unchanged. Otherwise subjects, free movies and basic
	 * text are replaced in that order, so if a later step throws on a missing key, the earlier
	 * steps stay applied.
	 */
	public void setIndexData(NSDictionary dict)
	{
		if(dict == null)return;
		
		setSubjectsData(dict);
		setFreeMoviesData(dict);
		this.basicContent.setData(dict);
	}
	
	public void setSubjectsData(NSDictionary dict)
	{
		// Each element of the Subjects array becomes one subject, and its position alone picks the
		// name: element 0 gets Global.getSubjectName(0), and so on.
		NSArray sub = (NSArray) dict.objectForKey("Subjects");
		
		if(this.subjects == null)
		{
			this.subjects = new ArrayList<Subject>();
		}
		else
		{
			this.subjects.clear();
		}
		
		for(int i = 0; i < sub.count(); i++)
		{
			Subject subject = new Subject();
			subject.unitsUrl = sub.objectAtIndex(i).toString();
			subject.name = Global.getSubjectName(i);
			this.subjects.add(subject);
		}
	}

	public void setFreeMoviesData(NSDictionary dict)
	{
		// Each entry must be a dictionary with name, data, icon and Movie_Menu_Image_URL; the list
		// is rebuilt in array order.
		NSArray frMovies = (NSArray) dict.objectForKey("Free_Movies_Data");
		if(this.freeMovies == null)
		{
			this.freeMovies = new ArrayList<Topic>();
		}
		else
		{
			this.freeMovies.clear();
		}
		
		for(int i = 0; i < frMovies.count(); i++)
		{
			Topic child = new Topic();
			
			NSDictionary frMovie = (NSDictionary) frMovies.objectAtIndex(i);
			child.title = frMovie.objectForKey("name").toString();
			child.dataUrl = frMovie.objectForKey("data").toString();
			child.iconUrl = frMovie.objectForKey("icon").toString();
			child.moviePreviewIconUrl = frMovie.objectForKey("Movie_Menu_Image_URL").toString();
			
			this.freeMovies.add(child);
		}
	}
	
	/**
	 * Replaces items with one entry per unit; the unit's topics value is stored as the item's data
	 * URL.
	 */
	public void setUnitListData(NSDictionary dict)
	{
		this.items.clear();
		NSArray unitList = (NSArray) dict.objectForKey("units");		
		
		for(int i = 0; i < unitList.count(); i++)
		{
			NSDictionary unit = (NSDictionary) unitList.objectAtIndex(i);
			Item item = new Item(unit.objectForKey("name").toString(), unit.objectForKey("icon").toString(), unit.objectForKey("topics").toString());
			this.items.add(item);
		}
	}
	
	/**
	 * Replaces items with one entry per element of topicsData, taking name, icon and data.
	 */
	public void setTopicListData(NSDictionary dict)
	{
		this.items.clear();
		NSArray topicList = (NSArray) dict.objectForKey("topicsData");		
		
		for(int i = 0; i < topicList.count(); i++)
		{
			NSDictionary topic = (NSDictionary) topicList.objectAtIndex(i);
			Item item = new Item(topic.objectForKey("name").toString(), topic.objectForKey("icon").toString(), topic.objectForKey("data").toString());
			this.items.add(item);
		}
	}

	
	/**
	 * Expects an object whose results array holds name, icon_path and url for each hit, and
	 * returns true only when parsing finished. items is cleared before the loop, so a bad entry
	 * leaves the hits added so far while false is returned.
	 */
	public boolean setSearchResults(String result)
	{
		JSONObject data = null;
		try 
		{
			data = new JSONObject(result);
			JSONArray array = data.getJSONArray("results");
			
			this.items.clear();
			for(int i = 0; i < array.length(); i++)
			{
				JSONObject it = array.getJSONObject(i);
				Item item = new Item(it.getString("name"), it.getString("icon_path"), it.getString("url"));
				items.add(item);
			}
		} 
		catch (Exception e) 
		{
			data = null;
			e.printStackTrace();
		}
		return data != null;
	}
	
	
	/**
	 * Splits on a literal caret, escaped because split takes a regex: "math^science" gives two
	 * terms. String.split drops trailing empty strings, so "math^" gives one term, while "a^^b"
	 * keeps an empty middle term.
	 */
	public void setSearchTerms(String st)
	{
		String[] terms = st.split("\\^");
		// The old list is cleared before it is replaced, so anyone still holding it sees it empty.
		if(searchTerms != null)
		{
			searchTerms.clear();
			searchTerms = null;
		}
		searchTerms = new ArrayList<String>(terms.length);
		
		for(String s : terms)
		{
			searchTerms.add(s);
		}
	}
	
	/**
	 * Question list owned by a Topic; Topic.purge sets it to null, and setData or load recreates
	 * it.
	 */
	public class Quiz
	{
		ArrayList<Question> questions = new ArrayList<Question>();
		
		Quiz(){}
	}
	
	public class Question
	{
		public String text = null;
		public String iconUrl = null;
		public int answerIndex;
		public ArrayList<Answer> answers;
		Question()
		{
			
			this.answers = new ArrayList<Answer>();
		}
		
		/**
		 * Copies each answer through Answer's copy constructor, so the new answer list is
		 * independent of q's list.
		 */
		Question(Question q)
		{
			this.text = q.text;
			this.iconUrl = q.iconUrl;
			this.answerIndex = q.answerIndex;
			this.answers = new ArrayList<Answer>();
			for(int i = 0; i < q.answers.size(); i++)
			{
				this.answers.add(new Answer(q.answers.get(i)));
			}
		}
	}
	
	public class Answer
	{
		public String text = null;
		public String iconUrl = null;
		
		Answer(Answer a)
		{
			this.text = a.text;
			this.iconUrl = a.iconUrl;
		}
		
		Answer(String text, String iconUrl)
		{
			this.text = text;
			this.iconUrl = iconUrl;
		}
	}
	
	/**
	 * unitsUrl is the string form of one Subjects element, and name comes from that element's
	 * index.
	 */
	public class Subject
	{
		public String unitsUrl = null;
		public String name = null;
	}
	
	public class BasicContent
	{
		public String aboutUsText;
		public String aboutUsUrl;
		public String termsOfService;
		public String facebookUrl;
		public String twitterUrl;
		public String copyright;
		public String fullAccessSubscriptionDescription;
		public String explorerSubscriptionDescription;
		
		/**
		 * Every key other than Android_About_Us_HTML_Text must be present, since each value is
		 * read with toString() without a null check.
		 */
		public void setData(NSDictionary dict)
		{
			NSObject aboutUs = dict.objectForKey("Android_About_Us_HTML_Text");
			if(aboutUs != null)
			{
				this.aboutUsText = aboutUs.toString();
			}
			else
			{
				// Used only when the HTML variant is absent: a literal backslash-n pair becomes
				// <br/> and &amp; becomes &.
				this.aboutUsText = dict.objectForKey("Android_About_Us_Text").toString().replace("\\n", "<br/>").replace("&amp;", "&");
			}
			
			this.aboutUsUrl = dict.objectForKey("About_Us_URL").toString();
			this.termsOfService = dict.objectForKey("Terms_Of_Service").toString();
			
			this.fullAccessSubscriptionDescription = dict.objectForKey("Full_Access_Subsciption_Description").toString();
			this.explorerSubscriptionDescription = dict.objectForKey("Explorer_Subsciption_Description").toString();
			
			// The subscription descriptions turn a literal backslash-n into a real newline, unlike
			// the about-us fallback, which inserts <br/>.
			this.fullAccessSubscriptionDescription = this.fullAccessSubscriptionDescription.replace("\\n", "\n").replace("&amp;", "&");
			this.explorerSubscriptionDescription = this.explorerSubscriptionDescription.replace("\\n", "\n").replace("&amp;", "&");
			
			this.copyright = dict.objectForKey("Copyright").toString();
			this.twitterUrl = dict.objectForKey("Twitter_URL").toString();
			this.facebookUrl =dict.objectForKey("Facebook_URL").toString();
		}
		
	}
	
	/**
	 * Filled by setData from a movie dictionary or copied through load and save;
	 * setCurrentTopicToFeatured sets isFeatured on the shared featured instance.
	 */
	public class Topic
	{
		public boolean isFeatured = false;
		public boolean isFree = false;
		public String moviePreviewIconUrl = null;
		public String iconUrl = null;
		public String defaultSubjectName = null;
		public String defaultSubjectUrl = null;
		public String defaultUnitName = null;
		public String defaultUnitUrl = null;
		public String defaultUnitIcon = null;
		public String dataUrl = null;
		public String movieUrl;
		public String title;
		public String description;
		public String longDescription;
		public String movieDescription;
		public ArrayList<Item> relatedMovies;
		public Quiz quiz = new Quiz();
		
		Topic(){}
		
		/**
		 * Queues each non-empty question image URL, then its answers' image URLs, with
		 * ContentManager for preloading. quiz.questions must be non-null, as setData leaves it.
		 */
		public void loadQuiz()
		{
			for(int i = 0; i < this.quiz.questions.size(); i++)
			{
				Question q = this.quiz.questions.get(i);
				
				if(!Global.isEmpty(q.iconUrl))
				{
					ContentManager.getInstance().addToPreloading(q.iconUrl);
				}
				
				for(int j = 0; j < q.answers.size(); j++)
				{
					Answer a = q.answers.get(j);
					if(!Global.isEmpty(a.iconUrl))
					{
						ContentManager.getInstance().addToPreloading(a.iconUrl);
					}
				}
			}
			
		}
		
		/**
		 * Purges first, so a null c leaves this topic empty. relatedMovies and quiz.questions stay
		 * null when c's are null, because purge nulled them and they are rebuilt only from
		 * non-null sources.
		 */
		public void load(Topic c)
		{
			this.purge();
			if(c != null)
			{
				this.isFeatured = c.isFeatured;
				this.isFree = c.isFree;
				this.movieUrl = c.movieUrl;
				this.title = c.title;
				this.description = c.description;
				this.movieDescription = c.movieDescription;
				this.longDescription = c.longDescription;
				this.iconUrl = c.iconUrl;
				this.dataUrl = c.dataUrl;
				this.moviePreviewIconUrl = c.moviePreviewIconUrl;
				this.defaultUnitName = c.defaultUnitName;
				this.defaultUnitUrl = c.defaultUnitUrl;
				this.defaultUnitIcon = c.defaultUnitIcon;
				this.defaultSubjectName = c.defaultSubjectName;
				this.defaultSubjectUrl = c.defaultSubjectUrl;
				
				if(c.relatedMovies != null)
				{
					this.relatedMovies = new ArrayList<Item>();
					for(int i = 0; i < c.relatedMovies.size(); i++)
					{
						this.relatedMovies.add(new Item(c.relatedMovies.get(i)));
					}
				}
				
				if(this.quiz != null)
				{
					if(c.quiz.questions != null)
					{
						this.quiz.questions = new ArrayList<Question>();
						for(int i = 0; i < c.quiz.questions.size(); i++)
						{
							this.quiz.questions.add(new Question(c.quiz.questions.get(i)));
						}
					}
				}
			}
		}
		
		/**
		 * Gives c new lists rather than sharing this topic's lists; this.relatedMovies and
		 * this.quiz.questions must be non-null, as setData leaves them.
		 */
		public void save(Topic c)
		{
			c.purge();
			c.isFree = this.isFree;
			c.isFeatured = this.isFeatured;
			c.movieUrl = this.movieUrl;
			c.title = this.title;
			c.description = this.description;
			c.movieDescription = this.movieDescription;
			c.longDescription = this.longDescription;
			c.iconUrl = this.iconUrl;
			c.dataUrl = this.dataUrl;
			c.moviePreviewIconUrl = this.moviePreviewIconUrl;
			c.defaultUnitName = this.defaultUnitName;
			c.defaultUnitUrl = this.defaultUnitUrl;
			c.defaultUnitIcon = this.defaultUnitIcon;
			c.defaultSubjectName = this.defaultSubjectName;
			c.defaultSubjectUrl = this.defaultSubjectUrl;
			
			c.relatedMovies = new ArrayList<Item>();
			for(int i = 0; i < this.relatedMovies.size(); i++)
			{
				c.relatedMovies.add(new Item(this.relatedMovies.get(i)));
			}
			
			c.quiz.questions = new ArrayList<Question>();
			for(int i = 0; i < this.quiz.questions.size(); i++)
			{
				c.quiz.questions.add(new Question(this.quiz.questions.get(i)));
			}
		}
		
		/**
		 * Empties relatedMovies and quiz.questions and then sets them to null; setData recreates both
		 * lists.
		 */
		public void purge()
		{
			this.isFeatured = false;
			this.isFree = false;
			this.movieUrl = null;
			this.title = null;
			this.description = null;
			this.movieDescription = null;
			this.longDescription = null;
			this.iconUrl = null;
			this.dataUrl = null;
			this.moviePreviewIconUrl = null;
			this.defaultUnitName = null;
			this.defaultUnitUrl = null;
			this.defaultUnitIcon = null;
			this.defaultSubjectName = null;
			this.defaultSubjectUrl = null;
			
			if(this.relatedMovies != null)
			{
				this.relatedMovies.clear();
				this.relatedMovies = null;
			}
			
			if(this.quiz != null && this.quiz.questions != null)
			{
				this.quiz.questions.clear();
				this.quiz.questions = null;
			}
		}	
		
		/**
		 * Does not purge first, so default fields already set, for example by setCurrentTopic,
		 * survive when all four are present.
		 */
		public void setData(NSDictionary dict)
		{
			NSObject isFreeValue = dict.objectForKey("Is_Free");
			if(isFreeValue != null)
			{
				// Is_Free counts as free when it is "Y" in any case, and when the key is missing.
				isFree = isFreeValue.toString().equalsIgnoreCase("Y"); 
			}
			else
			{
				isFree = true;
			}
			
			this.title = dict.objectForKey("Movie_Title").toString();
			this.description = dict.objectForKey("Movie_Description").toString();
			
			//for the default subject, unit etc
			if((this.defaultSubjectName == null) ||  (this.defaultSubjectUrl == null) || (this.defaultUnitName == null) || (this.defaultUnitUrl == null) )
			{
				// This runs when any one of the four defaults is missing, and it then overwrites
				// all five; only Default_Unit_Icon may be absent from the dictionary.
				this.defaultSubjectName = dict.objectForKey("Default_Subject").toString();
				this.defaultSubjectUrl = dict.objectForKey("Default_Subject_Path").toString();
				this.defaultUnitName = dict.objectForKey("Default_Unit").toString();
				this.defaultUnitUrl = dict.objectForKey("Default_Unit_Path").toString();
				this.defaultUnitIcon = dict.objectForKey("Default_Unit_Icon") == null ? null : dict.objectForKey("Default_Unit_Icon").toString();			
			}
			
			
			this.moviePreviewIconUrl = dict.objectForKey("Movie_Menu_Image_URL").toString();
			this.iconUrl = dict.objectForKey("Movie_Icon_URL").toString();
			try {
				// Movie_URL is Base64 text decoded with the platform default charset; if decoding
				// fails, movieUrl keeps whatever it held before.
				this.movieUrl = new String(Base64.decode(dict.objectForKey("Movie_URL").toString()));
			} catch (java.io.IOException e) {
				Logger.write("Content", "Movie_URL is not Base64: " + e);
			}
			
			if(this.relatedMovies == null)
			{
				this.relatedMovies = new ArrayList<Item>();
			}
			else
			{
				this.relatedMovies.clear();
			}
			
			// Related_Topics_Data is optional; when it is absent, count stays 0 and relatedMovies
			// ends empty rather than null.
			NSArray relMovies = (NSArray) dict.objectForKey("Related_Topics_Data");
			int count = 0;
			if(relMovies != null)
			{
				count = relMovies.count();
			}
			
			for(int i = 0; i < count; i++)
			{
				NSDictionary relMovie = (NSDictionary) relMovies.objectAtIndex(i);
				Item child = new Item(relMovie.objectForKey("name").toString(), relMovie.objectForKey("icon").toString(), relMovie.objectForKey("data").toString());
				this.relatedMovies.add(child);
			}
			
			if(this.quiz == null)
			{
				this.quiz = new Quiz();
			}
			
			if(this.quiz.questions == null)
			{
				this.quiz.questions = new ArrayList<Question>();
			}
			else
			{
				this.quiz.questions.clear();
			}
			
			// Questions is required, unlike the related topics. Each question needs text, an image
			// URL, a numeric Answer_Index and an Answers array whose entries have text and image
			// URL.
			NSArray questions = (NSArray) dict.objectForKey("Questions");
			for(int i = 0; i < questions.count(); i++)
			{
				Question q = new Question();
				NSDictionary question = (NSDictionary) questions.objectAtIndex(i);
				
				//load a single question
				q.text = question.objectForKey("Question_Text").toString();
				q.iconUrl = question.objectForKey("Question_Image_URL").toString();
				NSNumber index = (NSNumber) question.objectForKey("Answer_Index");
				q.answerIndex = index.intValue();
				NSArray answers = (NSArray) question.objectForKey("Answers"); 
				
				for(int j = 0; j < answers.count(); j++)
				{
					NSDictionary answer = (NSDictionary) answers.objectAtIndex(j);
					
					//load a single answer
					Answer a = new Answer(answer.objectForKey("Answer_Text").toString(), answer.objectForKey("Answer_Image_URL").toString());
					
					q.answers.add(a);
				}
				
				this.quiz.questions.add(q);
			}
		}
	}
}
