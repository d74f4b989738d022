/*
 * Manages a user's autosaved diagram drafts. create stores new content and trims that user's draft
 * index for the diagram to the configured autosave depth. get loads one draft and converts its
 * content to a requested format, and delete drops drafts for a key. Storage goes through DraftDAO
 * and conversion through TransformerServiceManager, while create and delete run inside
 * TransactionTemplate callbacks. create receives the user as an argument, but getIndex and delete
 * take the user from the current thread.
 */
package com.solmeno.plugin.confluence.diagram;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.solmeno.plugin.confluence.draft.DraftDAO;
import com.solmeno.plugin.confluence.draft.DraftIndex;
import com.solmeno.plugin.confluence.exception.SolmenoConfigurationException;
import com.solmeno.plugin.confluence.transform.TransformerServiceManager;
import com.solmeno.plugin.confluence.util.ConfluencePropertyDAO;
import com.solmeno.transform.TransformerOptions;
import com.solmeno.transform.util.mime.MimeType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfluenceDiagramDraftManager implements DiagramDraftManager
{
    private static final Logger log = LoggerFactory.getLogger(ConfluenceDiagramDraftManager.class);

    private final DraftDAO draftDAO;
    private final ConfluencePropertyDAO propertyDAO;
    private final TransformerServiceManager transformerServiceManager;
    private final SolmenoPageManager solmenoPageManager;
    private final TransactionTemplate txTemplate;

    /**
     * Each call saves one new draft, then removes from storage by draft id every diagram that
     * prune returns for the autosave depth. The depth falls back to 1 when the property is unset.
     */
    @Override
    public ConfluenceDiagram create(final ConfluenceUser user, final long ceoid, final String name, final String gon)
    {
        return txTemplate.execute(new TransactionCallback<ConfluenceDiagram>()
        {
            @Override
            public ConfluenceDiagram doInTransaction()
            {
                final ConfluenceKey key = new ConfluenceKey(ceoid, name);
                DraftIndex draftIndex = draftDAO.getIndex(key, user);
                int autosaveDepth = propertyDAO.getInteger(ConfluencePropertyDAO.KEY_AUTOSAVE_DEPTH, 1);
                ConfluenceDiagram diagram = new ConfluenceDiagram();
                diagram.setKey(key);
                diagram.setCreateDate(new Date());
                diagram.setContent(gon);
                try {
                    // The draft is stored before it enters the index, so a failed save leaves the
                    // index untouched. The object returned by add is the one handed back to the
                    // caller.
                    draftDAO.save(diagram, user);
                    diagram = draftIndex.add(diagram);
                    List<ConfluenceDiagram> diagramsToDelete = draftIndex.prune(autosaveDepth);
                    for (ConfluenceDiagram confluenceDiagram : diagramsToDelete) {
                        draftDAO.remove(confluenceDiagram.getDraftId());
                    }
                    // The index is written last, after the pruned drafts are removed, so it is
                    // saved in its trimmed state.
                    draftDAO.saveIndex(draftIndex);
                } catch (Exception e) {
                    log.error("", e);
                    throw new SolmenoConfigurationException("Unable to save draft", e);
                }
                return diagram;
            }
        });
    }

    /**
     * Reads the index of the user bound to the current request thread, not of an explicit user.
     */
    @Override
    public List<ConfluenceDiagram> getIndex(Key key) {
        ConfluenceUser user = AuthenticatedUserThreadLocal.get();
        DraftIndex index = draftDAO.getIndex(key, user);
        return index.getDiagrams();
    }

    /**
     * The source format is guessed from the stored text by ConfluenceDiagram.getMimeType, so
     * content matching neither heuristic reaches the transformer with a null source type. The
     * loaded object's content is replaced by the transformed text before it is returned.
     */
    @Override
    public ConfluenceDiagram get(String id, MimeType targetMimeType) {
        ConfluenceDiagram diagram = draftDAO.get(id);
        try {
            InputStream is = new ByteArrayInputStream(diagram.getContent().getBytes(StandardCharsets.UTF_8));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            TransformerOptions transformerOptions = new TransformerOptions();
            ConfluenceKey key = (ConfluenceKey)diagram.getKey();
            // When the draft has a key, its content object is looked up by id and passed to the
            // transformer as the "ceo" option. A key of another Key type makes the cast above
            // fail, and like every error in this block that surfaces as
            // SolmenoConfigurationException.
            if(key != null){
                ContentEntityObject ceo = solmenoPageManager.getContentOldWay(((ConfluenceKey)diagram.getKey()).getContentEntityObjectId());
                transformerOptions.setProperty("ceo", ceo);
            }
            transformerServiceManager.transform(is, ConfluenceDiagram.getMimeType(diagram.getContent()), baos, targetMimeType, transformerOptions);
            diagram.setContent(baos.toString(StandardCharsets.UTF_8));
            return diagram;
        } catch (Exception e) {
            throw new SolmenoConfigurationException("Unable to transform stored draft", e);
        }
    }

    /**
     * Without a logged-in user nothing is removed; otherwise the key and current user go to the
     * DAO inside one transaction.
     */
    @Override
    public void delete(final Key key)
    {
        txTemplate.execute(new TransactionCallback<ConfluenceDiagram>()
        {
            @Override
            public ConfluenceDiagram doInTransaction()
            {
                ConfluenceUser user = AuthenticatedUserThreadLocal.get();
                if (user == null) {
                    log.debug("Anonymous delete... no-op.");
                    return null;
                }
                draftDAO.remove(key, user);
                return null;
            }
        });
    }

    public ConfluenceDiagramDraftManager(
            DraftDAO draftDAO,
            ConfluencePropertyDAO propertyDAO,
            TransformerServiceManager transformerServiceManager,
            SolmenoPageManager solmenoPageManager,
            TransactionTemplate txTemplate)
    {
        this.draftDAO = draftDAO;
        this.propertyDAO = propertyDAO;
        this.transformerServiceManager = transformerServiceManager;
        this.solmenoPageManager = solmenoPageManager;
        this.txTemplate = txTemplate;
    }
}
