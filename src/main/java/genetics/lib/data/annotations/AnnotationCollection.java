package genetics.lib.data.annotations;

import genetics.lib.data.DataSource;

/**
 * Annotation elements grouped into named collections (e.g. the tracks of a file).
 */
public interface AnnotationCollection extends DataSource {
	/**
	 * @return number of collections
	 */
	public int getCollections();

	/**
	 * @param index collection index
	 * @return name of the collection
	 */
	public String getCollectionName(int index);

	/**
	 * @param index collection index
	 * @return number of elements in the collection
	 */
	public int getElements(int index);

	/**
	 * @param collection collection index
	 * @param index element index
	 * @return the element
	 */
	public AnnotationElement getElement(int collection, int index);
}
