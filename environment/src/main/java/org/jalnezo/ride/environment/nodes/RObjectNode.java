/*
 * A NetBeans node that shows one R object from an environment and turns renaming, deleting,
 * cutting, copying and pasting into R expressions run over the environment's Rserve connection,
 * each followed by a refresh of the affected environment. The RObject is held in a field and also
 * placed in the node's lookup, and most methods read it back from the lookup. Cut and copy add an
 * R-object flavor to the standard node transferable. getDropType reads that flavor back and treats
 * it as a move when NodeTransfer finds a MOVE node in it, otherwise as a copy.
 */
package org.jalnezo.ride.environment.nodes;

import static org.jalnezo.ride.environment.nodes.RObject.rQuote;

import java.awt.Image;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.NotifyDescriptor;
import org.openide.actions.CopyAction;
import org.openide.actions.CutAction;
import org.openide.actions.DeleteAction;
import org.openide.actions.PasteAction;
import org.openide.actions.RenameAction;
import org.openide.awt.Actions;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.NodeTransfer;
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;
import org.openide.util.ImageUtilities;
import org.openide.util.datatransfer.ExTransferable;
import org.openide.util.datatransfer.PasteType;
import org.openide.util.lookup.Lookups;
import org.rosuda.REngine.Rserve.RserveException;

class RObjectNode extends AbstractNode implements PropertyChangeListener {

	private final RObject rObject;

	public RObjectNode (RObject rObject) {
		// Children are built by RObjectCallable only when first needed. The singleton lookup is
		// what lets getLookup().lookup(RObject.class) in later methods return this same object.
		super (Children.createLazy(new RObjectCallable(rObject)), Lookups.singleton(rObject));
		this.rObject = rObject;
		this.setDisplayName(rObject.getName());    	
		// The tooltip reads "[environment] name", for example "[.GlobalEnv] x" for an object x in
		// the global environment.
		this.setShortDescription("["+rObject.getEnvironment().getName()+"] "+rObject.getName());
	}

	@Override
	public void setName(String name) {
		super.setName(name);
		RObject obj = getLookup().lookup(RObject.class);
		try {
			// Renaming has two steps. First the value found under the object's current name is
			// copied into the new name in the same environment, and only then is the old name
			// removed. Running the removal first would lose the value.
			obj.getEnvironment().getRConnection().eval("assign("+rQuote(name)+", get("+rQuote(obj.getName())+","+rQuote(obj.getEnvironment().getName())+"), envir=as.environment("+rQuote(obj.getEnvironment().getName())+"))");
			obj.getEnvironment().getRConnection().eval("rm(list="+rQuote(obj.getName())+",envir=as.environment("+rQuote(obj.getEnvironment().getName())+"))");
			// The environment is refreshed so the tree is rebuilt from what R now holds rather
			// than from the local node name.
			obj.getEnvironment().refresh();		
		}catch (RserveException ex) {
			// A failure in either eval lands here. If only the rm failed, both names still exist
			// in R.
			NotifyDescriptor.Message message =  new NotifyDescriptor.Message("R reported some issues while renaming object ["+obj.getEnvironment().getName()+"] "+obj.getName(),NotifyDescriptor.WARNING_MESSAGE);		
			DialogDisplayer.getDefault().notify(message);				
			Logger.getLogger(RObjectNode.class.getName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));	
		}
	}

	@Override
	public Image getIcon(int type){
		// Every icon size uses the same resource path from the RObject, and getOpenedIcon below
		// reuses it.
		return (ImageUtilities.loadImage(rObject.getIconResource()));    	
	}

	@Override
	public Image getOpenedIcon(int type){
		return getIcon(type);
	}

	@Override
	public Action[] getActions(boolean popup){    	
		// The array order is the popup menu order. The three custom entries come first, followed
		// by the platform clipboard, delete and rename actions, then the three column-ordering
		// actions.
		Action[] actions = new Action[11];
		actions[0] = (Actions.forID("File", "org.jalnezo.ride.robject.action.OpenRObjectAction"));	
		actions[1] = (Actions.forID("File", "org.jalnezo.ride.robject.action.SummaryStatisticsAction"));
		actions[2] = (Actions.forID("File", "org.jalnezo.ride.robject.action.RefreshRObjectAction"));				
		actions[3] = (CutAction.get(CutAction.class));
		actions[4] = (CopyAction.get(CopyAction.class));
		actions[5] = (PasteAction.get(PasteAction.class));
		actions[6] = (DeleteAction.get(DeleteAction.class));
		actions[7] = (RenameAction.get(RenameAction.class));
		actions[8] = (Actions.forID("File", "org.jalnezo.ride.robject.action.AscendingOrderColumnsAction"));
		actions[9] = (Actions.forID("File", "org.jalnezo.ride.robject.action.DescendingOrderColumnsAction"));
		actions[10] = (Actions.forID("File", "org.jalnezo.ride.robject.action.NativeOrderColumnsAction"));
		return actions;
	}	

	@Override
	protected Sheet createSheet() {
		Sheet sheet = Sheet.createDefault();
		Sheet.Set set = Sheet.createPropertiesSet();

		set.setName("main");
		set.setDisplayName("Properties");        
		
		RObject obj = getLookup().lookup(RObject.class);
		// The property sheet reads from this Info object, not from the live RObject.
		RObject.Info info = obj.getRObjectInfos();

		try {

			// A null setter name makes each property read-only. Its value comes from calling the
			// named getter on info by reflection.
			PropertySupport.Reflection propLibrary = new PropertySupport.Reflection(info, String.class,"getEnvironment", null);
			PropertySupport.Reflection propName = new PropertySupport.Reflection(info, String.class,"getName", null);
			PropertySupport.Reflection propType = new PropertySupport.Reflection(info, String.class,"getType", null);

			propLibrary.setName("Environment");			
			propName.setName("Name");			
			propType.setName("Type");			

			set.put(propLibrary);
			set.put(propName);
			set.put(propType);

		} catch (NoSuchMethodException e) {
			ErrorManager.getDefault();
		}

		// The set is added even when the reflection lookup threw, in which case it holds only the
		// properties put before the failure.
		sheet.put(set);
		return sheet;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
	}	

	@Override
	public Action getPreferredAction(){    	
		// Double-clicking runs the same open action as the first popup entry.
		return (Actions.forID("File", "org.jalnezo.ride.robject.action.OpenRObjectAction"));
	}

	@Override
	public boolean canCut() {
		// These four true flags enable the cut, copy, delete and rename entries listed in
		// getActions.
		return true;
	}

	@Override
	public boolean canCopy() {
		return true;
	}

	@Override
	public boolean canDestroy() {
		return true;
	}    

	@Override
	public boolean canRename() {
		return true;
	}

	@Override
	public void destroy(){

		NotifyDescriptor d = new NotifyDescriptor.Confirmation(
				"Are you sure you want to delete the object[ "+rObject.getEnvironmentName()+"] " + rObject.getName()+"?",
				"Delete Object", NotifyDescriptor.OK_CANCEL_OPTION);
		// Only OK deletes the object; cancelling or closing the dialog does nothing.
		if (DialogDisplayer.getDefault().notify(d) == NotifyDescriptor.OK_OPTION) {
			try {
				// The object is removed from its own environment by name, and the refresh then
				// drops its node from the tree.
				rObject.getEnvironment().getRConnection().eval("rm(list="+rQuote(rObject.getName())+",envir=as.environment("+rQuote(rObject.getEnvironment().getName())+"))");
				rObject.getEnvironment().refresh();	        
			}catch (RserveException ex) {
				NotifyDescriptor.Message message =  new NotifyDescriptor.Message("R reported some issues while deleting object ["+rObject.getEnvironment().getName()+"] "+rObject.getName(),NotifyDescriptor.WARNING_MESSAGE);		
				DialogDisplayer.getDefault().notify(message);			
				Logger.getLogger(RObjectNode.class.getName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));				
			}	
		}    	
	}

	@Override
	public Transferable clipboardCut() throws IOException {   	
		// The default cut transferable carries the node-move data that getDropType later detects
		// through NodeTransfer.MOVE. The extra flavor supplies the RObject itself, read from the
		// lookup only when requested.
		Transferable deflt = super.clipboardCut();		
		ExTransferable added = ExTransferable.create (deflt);
		added.put(new ExTransferable.Single(RObjectFlavor.ROBJECT_FLAVOR) {
			@Override
			protected RObject getData(){
				return getLookup().lookup(RObject.class);
			}
		});
		return added;                
	}    

	@Override
	public Transferable clipboardCopy() throws IOException {
		// A copy transferable carries no MOVE data, so pasting it takes the "_copy" branch in
		// getDropType.
		Transferable deflt = super.clipboardCopy();
		ExTransferable added = ExTransferable.create (deflt);
		added.put(new ExTransferable.Single(RObjectFlavor.ROBJECT_FLAVOR) {
			@Override
			protected RObject getData(){
				return getLookup().lookup(RObject.class);
			}
		});
		return added;        
	}	

	@Override
	public PasteType getDropType(final Transferable t, int action, int index) {
		// Only transferables with the R-object flavor produce a paste type, and the action and
		// index arguments play no part. Returning null offers no paste option.
		if(t.isDataFlavorSupported(RObjectFlavor.ROBJECT_FLAVOR)){

			return new PasteType() {            
				@Override
				public Transferable paste() throws IOException {
					try {
						// inData is the object on the clipboard, and outData is the object on this
						// node, whose environment receives the paste. Both R calls go through this
						// node's connection.
						RObject inData = (RObject) t.getTransferData(RObjectFlavor.ROBJECT_FLAVOR);    
						RObject outData = getLookup().lookup(RObject.class);	    			
						Node node = NodeTransfer.node( t, NodeTransfer.MOVE );	
						if(node != null){
							try{
								// A non-null node for MOVE means the flavor came from
								// clipboardCut. The object is copied into the environment of the
								// object pasted onto, then removed from its source unless that is
								// the same environment.
								rObject.getEnvironment().getRConnection().eval("assign("+rQuote(inData.getName())+", get("+rQuote(inData.getName())+","+rQuote(inData.getEnvironment().getName())+"), envir=as.environment("+rQuote(outData.getEnvironmentName())+"))");
								// When source and target are the same environment, the assign only
								// rewrites the object under its own name. Removing it afterwards
								// would delete the object altogether, so the rm is skipped.
								if (!inData.getEnvironmentName().equals(outData.getEnvironmentName())) {
									rObject.getEnvironment().getRConnection().eval("rm(list="+rQuote(inData.getName())+", envir=as.environment("+rQuote(inData.getEnvironment().getName())+"))");	
								}
								// Both environments are refreshed because a move can change each
								// of them.
								inData.getEnvironment().refresh();
								outData.getEnvironment().refresh();							
							} catch (RserveException ex) {
								NotifyDescriptor.Message message =  new NotifyDescriptor.Message("R reported some issues while moving object ["+inData.getEnvironment().getName()+"] "+inData.getName(),NotifyDescriptor.WARNING_MESSAGE);		
								DialogDisplayer.getDefault().notify(message);			
								Logger.getLogger(RObjectNode.class.getName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));									
								
							}

						}else{
							try{
								// On a copy the original stays, and the duplicate gets a "_copy"
								// suffix, so x becomes x_copy in the environment of the object
								// pasted onto.
								rObject.getEnvironment().getRConnection().eval("assign("+rQuote(inData.getName()+"_copy")+", get("+rQuote(inData.getName())+","+rQuote(inData.getEnvironment().getName())+"), envir=as.environment("+rQuote(outData.getEnvironmentName())+"))");
								// Only the target is refreshed, since a copy leaves the source
								// unchanged.
								outData.getEnvironment().refresh();
							} catch (RserveException ex) {
								NotifyDescriptor.Message message =  new NotifyDescriptor.Message("R reported some issues while copying object ["+inData.getEnvironment().getName()+"] "+inData.getName(),NotifyDescriptor.WARNING_MESSAGE);		
								DialogDisplayer.getDefault().notify(message);			
								Logger.getLogger(RObjectNode.class.getName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));											
							} 
						}
					} catch (UnsupportedFlavorException ex) 
					{
						// A missing flavor is only logged; the paste then does nothing and still
						// returns null.
						Logger.getLogger(this.getClass().getCanonicalName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
					}
					return null;
				}
			};
		}
		return null;            
	}

	@Override
	protected void createPasteTypes(Transferable t, List <PasteType> pasteTypes) {
		super.createPasteTypes(t, pasteTypes);
		// Clipboard pastes reuse the drop logic. The zero arguments have no effect because
		// getDropType ignores them.
		PasteType p = getDropType(t, 0, 0);
		if (p != null) {
			pasteTypes.add(p);
		}
	}	
}
