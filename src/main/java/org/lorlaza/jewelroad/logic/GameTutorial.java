/*
 * Builds and runs a paged tutorial overlay on the main board's tutorial layer. initPages makes a
 * background that fades in and one hidden page per section, holding an image and an "n/total"
 * counter. showTutorial then adds close, next and previous buttons, reveals the current page and
 * registers the buttons as touch areas while board touches are off. Paging only fades pages in and
 * out, through the shared tutorialPages list and currentPageIndex. Nothing is removed until
 * closeTutorial fades the whole layer out, detaches its children and gives touches back to the
 * board.
 */
package org.lorlaza.jewelroad.logic;

import java.util.LinkedList;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.adt.align.HorizontalAlign;
import org.lorlaza.jewelroad.constants.IConstants;
import org.lorlaza.jewelroad.entity.sprite.ScaledSprite;
import org.lorlaza.jewelroad.logic.controller.level.LevelDef;
import org.lorlaza.jewelroad.logic.controller.level.LevelDefinition;
import org.lorlaza.jewelroad.profile.GameProfile;
import org.lorlaza.jewelroad.resources.ResourceManager;
import org.lorlaza.jewelroad.resources.Texts;
import org.lorlaza.jewelroad.screens.MainBoardScreen;
import org.lorlaza.jewelroad.sound.GameSound;
import org.lorlaza.jewelroad.util.CustomButtonSprite;
import org.lorlaza.jewelroad.util.DbParam;
import org.lorlaza.jewelroad.util.Logger;
import org.lorlaza.jewelroad.util.SQLiteHelper;
import org.lorlaza.jewelroad.util.SpriteUtil;

public class GameTutorial implements IConstants {
    private static final Logger LOG = new Logger(GameTutorial.class);

    /**
     * Sections whose names appear in the string stored in the database; filled once in the
     * constructor.
     */
    private List<TutorialSection> coveredSections;
    private CustomButtonSprite buttonClose;
    private CustomButtonSprite buttonNext;
    private CustomButtonSprite buttonPrev;

    /**
     * Pages of the tutorial now shown, in display order; each initPages call rebuilds it, and
     * currentPageIndex points into it.
     */
    private final List<TutorialPage> tutorialPages = new LinkedList<>();

    /**
     * Index in tutorialPages of the visible page; the button listeners and
     * TutorialPage.detachPageAndShow keep it current.
     */
    private int currentPageIndex = 0;

    private boolean tutorialEnabled = false;

    public GameTutorial(SQLiteHelper sqLiteHelper) {
        // A section counts as covered when its name occurs anywhere in the stored string, so the
        // separator between names does not matter. No section name contains another, so no name
        // can match as part of a longer one. A null value leaves the list empty.
        String sectionsSavedInDb = SQLiteHelper.getCurrentInstance().queryData().get(DbParam.TUTORIAL_COVERED_SECTIONS);
        coveredSections = new LinkedList<>();
        if (sectionsSavedInDb != null) {
            for (TutorialSection s : TutorialSection.values()) {
                if (sectionsSavedInDb.indexOf(s.name()) >= 0) {
                    coveredSections.add(s);
                }
            }
        }
    }

    private Entity getSpriteForSection(TutorialSection section) {
        // A section with no texture region still gets a plain Entity, so initPages can set its
        // anchor and alpha and attach it like any image.
        ITextureRegion region = ResourceManager.getInstance().getTutorialSectionsRegion(section, MainBoardScreen.getInstance());
        if (region != null) {
            return new ScaledSprite(0.f, 0.f, region, MainBoardScreen.getScm().getVertexBufferObjectManager());
        }

        return new Entity();
    }

    private void showTutorial() {
        // Board touches are switched off first so taps on the overlay do not reach the tiles;
        // closeTutorial turns them back on.
        MainBoardScreen.getScm().setBgTouchAreas(false, false);

        buttonNext = new CustomButtonSprite(560.f, 160.f,
                textureScales.get(ResourceManager.getInstance().getButtonNextRegion()),
                ResourceManager.getInstance().getButtonNextRegion().getTextureRegion(0),
                ResourceManager.getInstance().getButtonNextRegion().getTextureRegion(1),
                ResourceManager.getInstance().getButtonNextRegion().getTextureRegion(1),
                MainBoardScreen.getScm().getVertexBufferObjectManager(), new CustomButtonSprite.OnClickListener() {
            @Override
            public void onClick(CustomButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                // Moves forward one page. The current page fades out and the next fades in, and
                // since the user is now past page 0, prev is enabled again.
                tutorialPages.get(currentPageIndex).detachPageAndShow(currentPageIndex + 1);
                GameSound.getCurrentInstance().playTurnPageSound();
                buttonPrev.setEnabled(true);
            }
        });
        buttonNext.setPlaySound(false);

        buttonPrev = new CustomButtonSprite(400.f, 160.f,
                textureScales.get(ResourceManager.getInstance().getButtonPrevRegion()),
                ResourceManager.getInstance().getButtonPrevRegion().getTextureRegion(0),
                ResourceManager.getInstance().getButtonPrevRegion().getTextureRegion(1),
                ResourceManager.getInstance().getButtonPrevRegion().getTextureRegion(1),
                MainBoardScreen.getScm().getVertexBufferObjectManager(), new CustomButtonSprite.OnClickListener() {
            @Override
            public void onClick(CustomButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                // Mirror of next: after a step back the last page is no longer current, so next is
                // enabled again.
                tutorialPages.get(currentPageIndex).detachPageAndShow(currentPageIndex - 1);
                GameSound.getCurrentInstance().playTurnPageSound();
                buttonNext.setEnabled(true);
            }
        });
        buttonPrev.setPlaySound(false);

        // The starting page sets the first button states. A level tutorial starts on its last
        // page, so only prev works; the help tutorial starts on page 0, so only next works.
        if (currentPageIndex == 0) {
            buttonPrev.setEnabled(false);
        }

        if (currentPageIndex == tutorialPages.size() - 1) {
            buttonNext.setEnabled(false);
        }

        // With a single page there is nowhere to move, so both paging buttons are hidden, not just
        // disabled.
        if (tutorialPages.size() == 1) {
            buttonNext.setVisible(false);
            buttonPrev.setVisible(false);
        }

        // One runnable serves both the device back button and the close button. It clears the
        // back-button action first, so a later back press no longer tries to close an overlay that
        // is gone.
        final Runnable closeAction = new Runnable() {
            @Override
            public void run() {
                MainBoardScreen.getInstance().setBackButtonAction(null);
                closeTutorial();
            }
        };

        MainBoardScreen.getInstance().setBackButtonAction(closeAction);

        buttonClose = new CustomButtonSprite(780.f, 1480.f,
                textureScales.get(ResourceManager.getInstance().getButtonCloseTextureRegion()),
                ResourceManager.getInstance().getButtonCloseTextureRegion().getTextureRegion(0),
                ResourceManager.getInstance().getButtonCloseTextureRegion().getTextureRegion(1),
                ResourceManager.getInstance().getButtonCloseTextureRegion().getTextureRegion(1),
                MainBoardScreen.getScm().getVertexBufferObjectManager(), new CustomButtonSprite.OnClickListener() {
            @Override
            public void onClick(CustomButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                // The close button does not close at once but posts the same action to the
                // engine's update thread, where scene changes are made.
                MainBoardScreen.getInstanceEngine().runOnUpdateThread(closeAction);
            }
        });


        MainBoardScreen.getScm().getTutorialLayer().attachChild(buttonClose);
        MainBoardScreen.getScm().getTutorialLayer().attachChild(buttonNext);
        MainBoardScreen.getScm().getTutorialLayer().attachChild(buttonPrev);

        // initPages attached every page at alpha 0; only the starting page is revealed here.
        tutorialPages.get(currentPageIndex).attachPage();

        setTutorialTouchAreas(true);
    }

    public void showTutorialForLevel(LevelDef currentLevel) {
        // Sections come from a table keyed by "area_level"; for example area 2, level 5 looks up
        // "2_5". A level with no entry, or an empty one, shows nothing.
        TutorialSection[] sectionsToShow = LevelDefinition.tutorialStructure.get(GameProfile.selectedLevelAreaIndex + "_" + GameProfile.selectedLevelIndex);

        if (sectionsToShow != null && sectionsToShow.length != 0) {
            initPages(sectionsToShow);
            // Level tutorials open on the last page of their list.
            currentPageIndex = sectionsToShow.length - 1;
            showTutorial();
        }
    }

    public void showTutorialForHelpButton() {
        GameSound.getCurrentInstance().playPopupSound();
        // The help button shows every section in enum declaration order, starting on the first
        // page.
        TutorialSection[] sectionsToShow = TutorialSection.values();

        if (sectionsToShow != null && sectionsToShow.length != 0) {
            initPages(sectionsToShow);
            currentPageIndex = 0;
            showTutorial();
        }
    }

    private void initPages(TutorialSection [] sectionsToShow) {
        // Tutorial graphics are loaded before getSpriteForSection asks for any region.
        ResourceManager.getInstance().loadTutorialGfx(MainBoardScreen.getInstance());
        Sprite tutorialBg = new ScaledSprite(0.f, 0.f, ResourceManager.getInstance().getTutorialBgRegion(),
                MainBoardScreen.getScm().getVertexBufferObjectManager());
        tutorialBg.setAnchorCenter(0.f, 0.f);
        MainBoardScreen.getScm().getTutorialLayer().attachChild(tutorialBg);
        // The background fades in over 0.3 seconds and belongs to no page, so it stays behind
        // every page while paging.
        SpriteUtil.revealEntityAndChildren(0.3f, 0.f, 1.f, tutorialBg, null);

        // Only the list is cleared here; closeTutorial's detachChildren removes entities still on
        // the layer.
        tutorialPages.clear();

        for (int i = 0; i < sectionsToShow.length; i++) {
            TutorialPage p = new TutorialPage();

            p.tutorialImage = getSpriteForSection(sectionsToShow[i]);
            p.tutorialImage.setAnchorCenter(0.f, 0.f);

            // The counter is one-based, so the third of five pages reads "3/5".
            String pageCounterStr = (i + 1) + "/" + sectionsToShow.length;

            // 1000 is the Text's character capacity, far more than a counter string needs.
            p.pageCounter = new Text(480.f, 1440.f, ResourceManager.getInstance().getFontTrebuchetBoldTutorialPaging(), pageCounterStr,
                    1000, new TextOptions(HorizontalAlign.CENTER), MainBoardScreen.getScm().getVertexBufferObjectManager());

            tutorialPages.add(p);

            // Every page is attached up front at alpha 0, so paging later only changes alpha and
            // never attaches or detaches entities.
            MainBoardScreen.getScm().getTutorialLayer().attachChild(p.tutorialImage);
            MainBoardScreen.getScm().getTutorialLayer().attachChild(p.pageCounter);

            p.tutorialImage.setAlpha(0.f);
            p.pageCounter.setAlpha(0.f);
        }
    }

    /**
     * An inner class, so each page reads and changes the outer tutorialPages, the buttons and
     * currentPageIndex.
     */
    class TutorialPage {
        private Entity tutorialImage;
        private Text pageCounter;

        void attachPage() {
            // Fades the image and the counter from alpha 0 to 1 over 0.3 seconds.
            SpriteUtil.revealEntityAndChildren(0.3f, 0.f, 1.f, tutorialImage, null);
            SpriteUtil.revealEntityAndChildren(0.3f, 0.f, 1.f, pageCounter, null);
        }

        /**
         * Nothing is detached: this page fades out and the page at pageIndex fades in. Only the
         * button for an end just reached is disabled, and the caller re-enables the opposite one.
         * With five pages at index 3, next passes 4, which equals size - 1, so next is disabled
         * and its listener then enables prev.
         */
        public void detachPageAndShow(int pageIndex) {
            if (pageIndex == tutorialPages.size() - 1) {
                buttonNext.setEnabled(false);
            }

            if (pageIndex == 0) {
                buttonPrev.setEnabled(false);
            }

            // Stored before the reveal, so the next click starts from the new page.
            currentPageIndex = pageIndex;

            SpriteUtil.revealEntityAndChildren(0.3f, 1.f, 0.f, tutorialImage, null);
            SpriteUtil.revealEntityAndChildren(0.3f, 1.f, 0.f, pageCounter, null);

            tutorialPages.get(pageIndex).attachPage();
        }
    }

    private void closeTutorial() {
        // The buttons stop taking touches before the fade starts, so nobody can press them while
        // the layer fades.
        setTutorialTouchAreas(false);
        // Fades the whole layer over 0.4 seconds, with every page, button and the background; the
        // callback runs once the fade ends.
        SpriteUtil.revealEntityAndChildren(0.4f, 1.f, 0.f, MainBoardScreen.getScm().getTutorialLayer(), new Runnable() {
            @Override
            public void run() {
                MainBoardScreen.getInstanceEngine().runOnUpdateThread(new Runnable() {
                    @Override
                    public void run() {
                        // Detaching is posted to the update thread instead of being done in the
                        // fade callback. The next tutorial rebuilds background, pages and buttons
                        // from scratch.
                        MainBoardScreen.getScm().getTutorialLayer().detachChildren();
                    }
                });
                // Board touches return when the fade ends, not when it starts.
                MainBoardScreen.getScm().setBgTouchAreas(true, true);
            }
        });
    }

    /**
     * The three buttons are touch areas of the main scene, not only children of the tutorial
     * layer, so they are registered and unregistered on that scene directly.
     */
    private void setTutorialTouchAreas(boolean enabled) {
        if (enabled) {
            MainBoardScreen.getScm().getMainScene().registerTouchArea(buttonNext);
            MainBoardScreen.getScm().getMainScene().registerTouchArea(buttonPrev);
            MainBoardScreen.getScm().getMainScene().registerTouchArea(buttonClose);
        } else {
            MainBoardScreen.getScm().getMainScene().unregisterTouchArea(buttonNext);
            MainBoardScreen.getScm().getMainScene().unregisterTouchArea(buttonPrev);
            MainBoardScreen.getScm().getMainScene().unregisterTouchArea(buttonClose);
        }
    }

    /**
     * Tutorial pages in the order the help button shows them; each carries a Texts entry.
     */
    public enum TutorialSection {
        TUTORIAL_MAIN_GOAL(Texts.TEXTS_TUTORIAL_MAIN_GOAL),
        TUTORIAL_CRYSTAL_TILE(Texts.TEXTS_TUTORIAL_CRYSTAL),
        TUTORIAL_ABILITIES_MOVEHERO_CONCERT(Texts.TEXTS_TUTORIAL_MOVE_HERO),
        TUTORIAL_ABILITIES_EXPLODE9_COLLECT(Texts.TEXTS_TUTORIAL_MOVE_HERO),
        TUTORIAL_ABILITY_TILE_MISSILE(Texts.TEXTS_TUTORIAL_MOVE_HERO);

        private Texts text;

        TutorialSection(Texts sectionText) {
            text = sectionText;
        }
    }
}
