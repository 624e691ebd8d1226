package renvaza.visual;

/**
 * Elements grouped into one; placeholders of the elements resolve through the group's owner.
 */
public class VisualGroup extends VisualElem
{
}
