package renvaza;

/**
 * Target of a parsed visualisation: RenvaZa for the visu on screen, a VisualReference for an
 * embedded one.
 */
public interface VisualListStore
{
	public void setVisualList(VisualList list);

	public VisualList getVisualList();
}
